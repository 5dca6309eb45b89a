package testutil;

import android.content.Context;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * androidx FileProvider keeps its roots in a static cache that outlives the Robolectric test that
 * filled it; a later test then gets "Failed to find configured root". Tests that hand out or read
 * FileProvider Uris call reset() first.
 */
public final class FileProviders {
    private FileProviders() {}

    public static void reset(Context ctx) throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Robolectric.buildContentProvider(FileProvider.class).create(ctx.getPackageManager()
                .resolveContentProvider("ng.stn.app.subscriber.fileprovider", 0));
    }
}
