// The project's minified compat notification builder, handing on to android.app.Notification.Builder.
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

public class u3 {
    public static class d {
        private final Notification.Builder builder;

        public d(Context context) {
            builder = new Notification.Builder(context);
        }

        public d a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public d b(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public d a(RemoteViews views) {
            builder.setContent(views);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }
}
