// Stand-in for Firebase Dynamic Links' DynamicLink (not served here): a long link <prefix>/?link=<deep link>&apn=<package>.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            Uri.Builder builder = Uri.parse(domainUriPrefix).buildUpon().path("/")
                    .appendQueryParameter("link", String.valueOf(link));
            if (androidParameters != null)
                builder.appendQueryParameter("apn", androidParameters.packageName);
            return new DynamicLink(builder.build());
        }
    }

    public static final class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }
}
