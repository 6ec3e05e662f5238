// Stand-in for Firebase Dynamic Links: a link shortener without the network. A long link with a
// scheme and a host gets a short link on that host, whose path is computed from the long link;
// the task completes later on the main thread.
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public Builder createDynamicLink() {
        return new Builder();
    }

    public static class Builder {
        private Uri longLink = null;

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            final Task<ShortDynamicLink> task = new Task<ShortDynamicLink>();
            final Uri link = longLink;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (link == null || link.getScheme() == null || link.getHost() == null) {
                        task.setException(new IllegalArgumentException("Bad long link: " + link));
                        return;
                    }
                    String path = Integer.toString(link.toString().hashCode() & 0x7fffffff, 36);
                    Uri shortLink = new Uri.Builder().scheme(link.getScheme()).authority(link.getAuthority()).path(path).build();
                    task.setResult(new ShortDynamicLink(shortLink, shortLink.buildUpon().appendQueryParameter("d", "1").build()));
                }
            });
            return task;
        }
    }
}
