package app.chat;

import android.content.Context;
import android.text.TextUtils;

import com.ellazo.manager.CallManager;
import com.ellazo.manager.CallSession;
import com.ellazo.manager.DeviceManager;

import java.util.TimerTask;

/**
 * Timer task that sends one message for a chat and refreshes that chat's session on success.
 */
public class DeferredSendTask extends TimerTask{

    final int retriesLeft;
    public int getRetriesLeft() {
        return retriesLeft;
    }

    public boolean hasRetriesLeft(){
        return retriesLeft > 0;
    }

    final String text;
    final DeviceManager deviceManager;
    final long chatId;
    CallManager callManager;
    final Context context;

    public DeferredSendTask(long chatId, int retriesLeft, String text, DeviceManager deviceManager,
                            CallManager callManager, Context context) {
        this.retriesLeft = retriesLeft;
        this.text = text;
        this.deviceManager = deviceManager;
        this.chatId = chatId;
        this.callManager = callManager;
        this.context = context;
    }

    @Override
    public void run() {
        // Does nothing when the text is empty, no retries are left or the device manager is null.
        // retriesLeft is never decremented here, so another attempt needs a new task.
        if(!TextUtils.isEmpty(this.text)
                && this.retriesLeft > 0
                && this.deviceManager != null
        ){
            // A result of 0 counts as success, and only then is the session looked up.
            // callManager must be non-null at that point.
            if(this.deviceManager.sendMessage(this.chatId, this.text) == 0) {
                CallSession session = this.callManager.findSession(this.chatId);
                if(session != null)
                    session.update(this.context);
            }
        }

    }
}
