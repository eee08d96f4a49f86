/*
 * Pairs each task outcome with a string resource, so callers can turn a status into localized text
 * through a Context.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

import android.content.Context;

import kr.co.telvovo.viewcar.R;

public interface TaskStatusBase {
	
	public static enum TaskStatus
	{
		OK(R.string.yes),
		CANCEL(R.string.cancel),
		UPGRADE_NETWORK_FAIL(R.string.upgrade_server_fail),
		UPGRADE_WRITE_FAIL(R.string.upgrade_write_fail),
		UPGRADE_NO_SELECTED_VEHICLE_FAIL(R.string.upgrade_no_selected_vehicle),
		UPGRADE_OK(R.string.upgrade_ok),
		UPGRADE_CANCEL(R.string.upgrade_user_cancel_fail),
		UPGRADE_FW_LATEST_VERSION(R.string.upgrade_firm_latest);
		
		private int stringID;
		
		private TaskStatus(int id) {
			stringID = id;
		}

		/**
		 * The string is looked up on every call, so the text follows the given context's current
		 * resources.
		 */
		public String getDescription(final Context context) {
			return context.getString(stringID);
		}
	}
}
