/*
 * Dispatches permission results for MainActivity. Request code 10 calls getStorageSuccess when
 * granted and getStorageFailed when denied, and any other code does nothing. needShowRationale
 * answers false for every code, and rationale does nothing.
 */
package com.obneren.jinjiadoctor.ui;

import com.zhy.m.permission.PermissionProxy;

public class MainActivity$$PermissionProxy implements PermissionProxy<MainActivity> {

	
	@Override
	public void denied(MainActivity source, int requestCode)
	{
		switch (requestCode)
		{
		case 10:
			source.getStorageFailed();
			break;
			default:
				
				break;
		}
	}
	@Override
	public void grant(MainActivity source, int requestCode)
	{
		switch (requestCode)
		{
		case 10:
			source.getStorageSuccess();
			break;
			default:
				
				break;
		}
	}
	@Override
	public boolean needShowRationale(int requestCode)
	{
		switch (requestCode)
		{
					default:
			return false;
		}
	}
	
	
	
	@Override
	public void rationale(MainActivity source, int requestCode)
	{
		switch (requestCode)
		{
		
			default:
				break;
		}
		
	}}
