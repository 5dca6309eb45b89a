/*
 * Maps content URIs under one authority to integer codes through a single UriMatcher built once
 * when the class loads; callers fetch it and switch on match(uri). Most tables get two entries:
 * "name/#" for one numeric row and "name/" for the whole table. Each code is distinct.
 */
package app.cursor;

import android.content.UriMatcher;

public class UriRouter {

	/**
	 * Every caller shares this instance, and nothing replaces it after class loading, so an addURI
	 * call on the returned matcher changes matching for all callers.
	 */
	private static UriMatcher uriMatcher;

	static {
		// With NO_MATCH as the root code, the bare authority and any unregistered path match to
		// -1.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH); 
		
		// For example, .../account/7 gives 13362 and .../account gives 13363, because the trailing
		// slash is dropped when the path is split; .../account/abc gives -1 because # needs
		// digits.
		uriMatcher.addURI("ng.stn.app.subscriber.data", "account/#", 13362);
		uriMatcher.addURI("ng.stn.app.subscriber.data", "account/", 13363);
		
		uriMatcher.addURI("ng.stn.app.subscriber.data", "newhistory/#", 13364);
		uriMatcher.addURI("ng.stn.app.subscriber.data", "newhistory/", 13365);
		
		uriMatcher.addURI("ng.stn.app.subscriber.data", "message/#", 13366);
		uriMatcher.addURI("ng.stn.app.subscriber.data", "message/", 13367);
		
		uriMatcher.addURI("ng.stn.app.subscriber.data", "remote/#", 13370);
		uriMatcher.addURI("ng.stn.app.subscriber.data", "remote/", 13371);
		
		uriMatcher.addURI("ng.stn.app.subscriber.data", "session/#", 13372);
		uriMatcher.addURI("ng.stn.app.subscriber.data", "session/", 13373);
		
		uriMatcher.addURI("ng.stn.app.subscriber.data", "view_session/#", 13374);
		uriMatcher.addURI("ng.stn.app.subscriber.data", "view_session/", 13375);
		
		uriMatcher.addURI("ng.stn.app.subscriber.data", "view_history/#", 13376);
		uriMatcher.addURI("ng.stn.app.subscriber.data", "view_history/", 13377);
		
		// Only the whole-table form exists, so view_history_noGroup/3 gives -1.
		uriMatcher.addURI("ng.stn.app.subscriber.data", "view_history_noGroup/", 13384);

		uriMatcher.addURI("ng.stn.app.subscriber.data", "version/#", 13368);
		uriMatcher.addURI("ng.stn.app.subscriber.data", "version/", 13369);
		
		uriMatcher.addURI("ng.stn.app.subscriber.data", "callrule/#", 13378);
		uriMatcher.addURI("ng.stn.app.subscriber.data", "callrule/", 13379);
		
		uriMatcher.addURI("ng.stn.app.subscriber.data", "records/#", 13380);
		uriMatcher.addURI("ng.stn.app.subscriber.data", "records/", 13381);
		
		uriMatcher.addURI("ng.stn.app.subscriber.data", "subscribe/#", 13382);
		uriMatcher.addURI("ng.stn.app.subscriber.data", "subscribe/", 13383);
		
		uriMatcher.addURI("ng.stn.app.subscriber.data", "cextension/#", 13385);
		uriMatcher.addURI("ng.stn.app.subscriber.data", "cextension/", 13386);
		
		uriMatcher.addURI("ng.stn.app.subscriber.data", "tpaccount/#", 13387);
		uriMatcher.addURI("ng.stn.app.subscriber.data", "tpaccount/", 13388);
		
		uriMatcher.addURI("ng.stn.app.subscriber.data", "pbxgroup/#", 13389);
		uriMatcher.addURI("ng.stn.app.subscriber.data", "pbxgroup/", 13390);
		
		uriMatcher.addURI("ng.stn.app.subscriber.data", "pbxcontact/#", 13391);
		uriMatcher.addURI("ng.stn.app.subscriber.data", "pbxcontact/", 13392);
		
		uriMatcher.addURI("ng.stn.app.subscriber.data", "pbxphone/#", 13393);
		uriMatcher.addURI("ng.stn.app.subscriber.data", "pbxphone/", 13394);
		
		uriMatcher.addURI("ng.stn.app.subscriber.data", "dndrule/#", 13395);
		uriMatcher.addURI("ng.stn.app.subscriber.data", "dndrule/", 13396);

		uriMatcher.addURI("ng.stn.app.subscriber.data", "pbxExtension/#", 13397);
		uriMatcher.addURI("ng.stn.app.subscriber.data", "pbxExtension/", 13398);

		// Here the whole-table code comes before the row code, the reverse of the other pairs, so
		// no odd-or-even rule tells which form a code belongs to.
		uriMatcher.addURI("ng.stn.app.subscriber.data", "ykenergy/", 13399);
		uriMatcher.addURI("ng.stn.app.subscriber.data", "ykenergy/#", 13400);
	}

	public static UriMatcher getUriMatcher() {
		return uriMatcher;
	}

}
