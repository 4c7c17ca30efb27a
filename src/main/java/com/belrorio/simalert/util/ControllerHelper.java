package com.belrorio.simalert.util;

import android.content.Context;

import com.belrorio.simalert.R;
import com.belrorio.simalert.dao.EmailDAO;
import com.belrorio.simalert.mailsender.EmailProcessingHelper;

public class ControllerHelper {

	/**
	 * <p>
	 * Compares the current SIM id with the one stored in the "preferences" file. The first check
	 * only records the id. On a change, the new id is stored, an alert email with the SIM summary is
	 * queued for the stored recipient, a NEW_EMAIL broadcast is sent and sending is started.
	 * </p>
	 * 
	 * @param context
	 */
	
	public static void checkSimId(Context context) {
		try {
			String simId = SimHelper.getSimId(context);
			String storedSimId = Globals.loadStringPreferences("sim_id", "preferences", context, null);
			
			if(storedSimId == null) {
				Globals.savePreferences("sim_id", simId, "preferences", context, "");
			}
			else if(!SimHelper.compareIds(storedSimId, simId, context)) {
				Globals.savePreferences("sim_id", simId, "preferences", context, "");
				
				String recipient = Globals.loadStringPreferences("email_address", "preferences", context, "");
				EmailDAO emailDAO = new EmailDAO(context);
				emailDAO.createEmail(recipient, Globals.getStringFromResources(R.string.sim_changed_subject, context), SimHelper.getSimSummaryText(context), 0, System.currentTimeMillis());
				emailDAO.close();
				
				Globals.sendGenericBroadcast(context, "com.belrorio.simalert.NEW_EMAIL", null);
				EmailProcessingHelper.startConnectionService(context);
			}
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
}
