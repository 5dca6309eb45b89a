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

    final String key;
    final DeviceManager manager;
    final long chatId;
    CallManager messageStore;
    final Context context;

    public DeferredSendTask(long chatId, int retriesLeft, String key, DeviceManager manager,
                            CallManager messageStore, Context context) {
        this.retriesLeft = retriesLeft;
        this.key = key;
        this.manager = manager;
        this.chatId = chatId;
        this.messageStore = messageStore;
        this.context = context;
    }

    @Override
    public void run() {
        // Does nothing when the key is empty, no retries are left or the manager is null.
        // retriesLeft is never decremented here, so another attempt needs a new task.
        if(!TextUtils.isEmpty(this.key)
                && this.retriesLeft > 0
                && this.manager != null
        ){
            // A result of 0 counts as success, and only then is the session looked up.
            // messageStore must be non-null at that point.
            if(this.manager.sendMessage(this.chatId, this.key) == 0) {
                CallSession messageRecord = this.messageStore.findSession(this.chatId);
                if(messageRecord != null)
                    messageRecord.update(this.context);
            }
        }

    }
}
