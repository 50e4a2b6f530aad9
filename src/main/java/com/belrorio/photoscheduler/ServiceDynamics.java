package com.belrorio.photoscheduler;

public interface ServiceDynamics {
	
	/**
	 * 
	 * Releases the resources held by the implementing service
	 * 
	 * **/
	public void release();

}
