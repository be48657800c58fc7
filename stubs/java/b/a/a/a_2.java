/* Stand-in for the rate-this-app helper library: opens this app's page in the store app. */
package b.a.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class a_2 {
    public static void a(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }
}
