/*
 * Callback that receives a decoded JSON reply as a Map.
 */
package com.dornelix.service;

import java.util.Map;

public interface JSONCallback 
{
	void execute(Map data);	
}
