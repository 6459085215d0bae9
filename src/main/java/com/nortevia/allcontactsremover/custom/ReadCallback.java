/*
 * Declares a callback interface with no methods.
 */
package com.nortevia.allcontactsremover.custom;

public interface ReadCallback {
}
