package com.renroro.app.reader.widget;

/**
 * Indicator that follows a ViewFlow; it also receives view-switch events.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Binds the indicator to the flow it reflects.
	 */
	public void setViewFlow(ViewFlow viewFlow);
    
    /**
     * Sets the scroll position, used to calculate the highlight position
     * @param h Scroll X
     * @param v Scroll Y
     * @param oldh
     * @param oldv
     */
    public void onScrolled(int h, int v, int oldh, int oldv);
    
}
