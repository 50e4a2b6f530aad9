package com.belrorio.photoscheduler;

public interface ActivityDynamics {
	
	/**
	 * 
	 * Releases the resources held by the implementing activity
	 * 
	 * **/
	public void releaseResources();

}
