package com.nortevia.allcontactsremover.custom;

/**
 * Implemented by screens whose banner ad is shown or hidden by ad events.
 */
public interface AdVisibilityListener {
/**
* Called by the ad listener to show or hide the Ad.
* @param visible Flag for the Ad to be visible or not
*/
void setAdVisible(boolean visible);
}
