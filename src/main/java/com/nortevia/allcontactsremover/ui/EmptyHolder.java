/*
 * Empty class with no fields or methods, so it carries no state.
 */
package com.nortevia.allcontactsremover.ui;

class EmptyHolder {
}
