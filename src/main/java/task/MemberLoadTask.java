package task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.model2.ConferenceInfo2;
import app.model2.SortableItem;
import app.store.ConferenceDao;

/**
 * Loads a group chat's settings and its members from the local store (the start-up sync keeps them
 * there) off the main thread, the add and remove tiles last; execute(roomId).
 */
public class MemberLoadTask extends AsyncTask<String, Void, ConferenceInfo2> {

    public interface MemberLoadListener {
        void onLoadStart();

        void onLoadFinished(ConferenceInfo2 confInfo, List<SortableItem> occupantList);
    }

    public Context context;
    public String loginName;
    public MemberLoadListener listener;
    public List<SortableItem> occupants;

    public MemberLoadTask(Context context, String loginName, MemberLoadListener listener) {
        this.context = context;
        this.loginName = loginName;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onLoadStart();
    }

    @Override
    protected ConferenceInfo2 doInBackground(String... params) {
        ConferenceDao dao = ConferenceDao.getInstance(context);
        ConferenceInfo2 info = dao.getConfInfo(params[0]);
        occupants = dao.getOtherOccupants(params[0], loginName, true);
        // the user (priority 1, never removed), then the add and remove tiles that end the grid
        for (SortableItem occupant : occupants) {
            if (occupant.getId().equalsIgnoreCase(loginName)) {
                occupant.setPriority(1);
            }
        }
        if (info != null) {
            info.setOccupants(new ArrayList<SortableItem>(occupants));
        }
        for (String tile : new String[]{"adduser", "deleteuser"}) {
            SortableItem item = new SortableItem();
            item.setId(tile);
            occupants.add(item);
        }
        return info;
    }

    @Override
    protected void onPostExecute(ConferenceInfo2 info) {
        listener.onLoadFinished(info, occupants);
    }
}
