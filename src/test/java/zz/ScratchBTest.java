package zz;

import android.app.Application;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ng.stn.app.subscriber.R;

@RunWith(RobolectricTestRunner.class)
public class ScratchBTest {
    @Test
    public void t() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri u = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.ring_backtone);
        Ringtone r = RingtoneManager.getRingtone(app, u);
        System.out.println("RINGTONE " + r);
        r.setLooping(true);
        r.play();
        System.out.println("PLAYING " + r.isPlaying());
    }
}
