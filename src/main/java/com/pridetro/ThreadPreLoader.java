/*
 * Runs a ProgressHolder's work behind a ProgressDialog. The dialog is built from the holder's
 * activity and message and shown before the work starts. getMessagelist then runs in
 * doInBackground. The dialog is dismissed before the holder's updateContent or onError is invoked,
 * depending on the boolean result.
 */
package com.pridetro;

import android.app.ProgressDialog;
import android.os.AsyncTask;

public class ThreadPreLoader extends AsyncTask<Object, String, Void>{
	
	private ProgressDialog mDialog;
	private ProgressHolder mHolder;
	
	public ThreadPreLoader(ProgressHolder holder)
	{
	  this.mHolder=holder;	  
	}
	
	@Override
	protected void onPreExecute (){
	  mDialog=new ProgressDialog(mHolder.getActivity());
	  mDialog.setMessage(mHolder.getLoadingMessage());
	  mDialog.show();
	}
	
	@Override
	protected Void doInBackground(Object... params)
	{
	  if(mHolder.getMessagelist())
	  {
		  onPostExecute();
	  }
	  else
	  {
		  onError();
	  }
	  
	  return null;
	}

	protected void onProgressUpdate (String msg){
	  mDialog.setMessage(msg);
	}

	protected void onPostExecute(){
		mDialog.dismiss();
		mHolder.updateContent();
	}
	
	protected void onError(){	
		mDialog.dismiss();
		mHolder.onError();
	}	
	
}
