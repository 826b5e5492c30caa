/*
 * Declares DrawingPresenter as a class with no members, so it holds no state.
 */
package com.lannovia.exhibition.drawing

class DrawingPresenter {
}
