// Stand-in for androidx.tvprovider's PreviewProgram: a builder collecting a preview program row
// keyed by the platform's TvContract.PreviewPrograms column names.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.media.tv.TvContract.PreviewPrograms;
import android.net.Uri;

/**
 * Offers only these setters and toContentValues; androidx's PreviewProgram also has getters,
 * fromCursor and many more columns.
 */
public final class PreviewProgram {
    private final ContentValues values;

    private PreviewProgram(ContentValues values) {
        this.values = values;
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder setChannelId(long channelId) {
            values.put(PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            return this;
        }

        public Builder setType(int type) {
            values.put(PreviewPrograms.COLUMN_TYPE, type);
            return this;
        }

        public Builder setTitle(String title) {
            values.put(PreviewPrograms.COLUMN_TITLE, title);
            return this;
        }

        public Builder setDescription(String description) {
            values.put(PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description);
            return this;
        }

        public Builder setDurationMillis(int durationMillis) {
            values.put(PreviewPrograms.COLUMN_DURATION_MILLIS, durationMillis);
            return this;
        }

        public Builder setPosterArtUri(Uri uri) {
            values.put(PreviewPrograms.COLUMN_POSTER_ART_URI, uri == null ? null : uri.toString());
            return this;
        }

        public Builder setIntentUri(Uri uri) {
            values.put(PreviewPrograms.COLUMN_INTENT_URI, uri == null ? null : uri.toString());
            return this;
        }

        public Builder setPreviewVideoUri(Uri uri) {
            values.put(PreviewPrograms.COLUMN_PREVIEW_VIDEO_URI, uri == null ? null : uri.toString());
            return this;
        }

        public Builder setVideoWidth(int width) {
            values.put(PreviewPrograms.COLUMN_VIDEO_WIDTH, width);
            return this;
        }

        public Builder setVideoHeight(int height) {
            values.put(PreviewPrograms.COLUMN_VIDEO_HEIGHT, height);
            return this;
        }

        public Builder setInternalProviderId(String id) {
            values.put(PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, id);
            return this;
        }

        public PreviewProgram build() {
            return new PreviewProgram(new ContentValues(values));
        }
    }
}
