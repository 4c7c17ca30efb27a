package com.belrorio.simalert;

/**
 * Common Activity methods
 *
 */
public interface ActivityDynamics {
    
	/**
	 * Sets the action bar custom style
	 *
	 */
	public void setActionBarCustomStyle(String color);

	/**
	 * Sets the bottom action bar custom style
	 *
	 */
	public void setBottomActionBarCustomStyle();

	/**
	 * Sets the custom style
	 *
	 */
	public void setCustomStyle(String color);

    /**
     * Release resources
     *
     */
    public void releaseResources();

}
