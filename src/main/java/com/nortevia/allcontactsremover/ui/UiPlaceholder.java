/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.nortevia.allcontactsremover.ui;

class UiPlaceholder {

}
