package task;

import android.content.Context;

import java.util.List;

import app.model2.ConferenceInfo2;
import app.model2.SortableItem;

/**
 * MemberLoadTask reporting through a loaded/failed callback; fails when the room is not stored.
 */
public class RoomInfoLoadTask extends MemberLoadTask {

    public interface Callback {
        void onLoaded(ConferenceInfo2 info, List<SortableItem> occupantList);

        void onFailed();
    }

    public RoomInfoLoadTask(Context context, String loginJid, final Callback callback) {
        super(context, loginJid, new MemberLoadListener() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadFinished(ConferenceInfo2 confInfo, List<SortableItem> occupantList) {
                if (confInfo == null) {
                    callback.onFailed();
                } else {
                    callback.onLoaded(confInfo, occupantList);
                }
            }
        });
    }
}
