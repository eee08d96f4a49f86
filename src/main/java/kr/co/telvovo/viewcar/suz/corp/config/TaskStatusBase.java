/*
 * Outcome codes of the database update task, each bound to a string resource so callers can show a
 * message for it.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

import android.content.Context;

import kr.co.telvovo.viewcar.R;

public interface TaskStatusBase {
	
public enum TaskStatus {
		
		OK(R.string.yes),
		CANCEL(R.string.cancel),
		
		UPGRADE_NETWORK_FAIL(R.string.upgrade_server_fail),
		UPGRADE_WRITE_FAIL(R.string.upgrade_write_fail),
		UPGRADE_NO_SELECTED_VEHICLE_FAIL(R.string.upgrade_no_selected_vehicle),
		UPGRADE_OK(R.string.upgrade_ok),
		UPGRADE_CANCEL(R.string.upgrade_user_cancel_fail),
		UPGRADE_FW_LATEST_VERSION(R.string.upgrade_firm_latest);
				
		private int stringID;
		
		private TaskStatus(int stringID){
			
			this.stringID = stringID;
		}
		
		/**
		 * Looks up the text through the given context on each call, so it follows the current
		 * resources.
		 */
		public String getDescription(Context context){
			
			return context.getString(stringID);
		}
	}

}
