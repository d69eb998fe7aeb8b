/*
 * Fragment that lists the station's locutores. newInstance stores the session's locutores
 * JSONArray as JSON text in the arguments, and onActivityCreated parses that text with Gson into
 * Locutor objects for a single-column RecyclerView. A tap on an entry whose sectionInfo_tx is not
 * empty opens DetalleLocutor with the position and a scene transition. The session is kept in a
 * static field set by newInstance and read again on each click, so newInstance must run before any
 * tap.
 */
package radio.uniradio.com.invasora945;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

// Fragmento donde se muestran todos Equipo Comunicativo
public class locutores extends Fragment {

    private RecyclerView recView;
    private String items;
    private locutoresAdapter adapter;
    /**
     * Static, so every instance sees the session passed to the most recent newInstance call.
     */
    static Session session;

    public locutores() {

    }

    public static locutores newInstance(Session sess) {
        locutores fragment = new locutores();
        session = sess;
        Bundle args = new Bundle();
        // toString on the JSONArray produces the JSON text that Gson parses in onActivityCreated.
        args.putString("items", session.getEstacion().getLocutores().toString());
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_locutores, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        items = getArguments().getString("items");
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Locutor>>(){}.getType();
        // The list is typed as Object although Gson builds Locutor elements; the adapter casts
        // each one back to Locutor.
        ArrayList<Object> list = gson.fromJson(items, type);

        // The RecyclerView is looked up through the activity rather than the fragment's view, so
        // the id RecView2 must be reachable in the activity's hierarchy once this fragment's view
        // is attached.
        recView = (RecyclerView) getActivity().findViewById(R.id.RecView2);
        recView.setHasFixedSize(true);
        adapter = new locutoresAdapter(list);
        recView.setAdapter(adapter);

        adapter.setOnItemClickListener(new locutoresAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                JSONArray items;
                try {
                    items = session.getEstacion().getLocutores();

                    // The position from the adapter indexes the session's JSONArray, so that array
                    // must be in the same order as the list parsed from the arguments. An entry
                    // with an empty sectionInfo_tx does not open the detail screen, and a missing
                    // field throws JSONException, which is caught with no action, so the tap does
                    // nothing.
                    if (!(items.getJSONObject(position).get("sectionInfo_tx").toString().equals(""))){
                        Intent intent = new Intent(getActivity(), DetalleLocutor.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        intent.putExtras(bundle);
                        // The tapped row view is paired with the transition name "photo" for the
                        // scene transition into DetalleLocutor.
                        Pair<View, String> pair1 = Pair.create(view, "photo");
                        ActivityOptionsCompat activityOptions =
                                ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pair1);

                        getActivity().startActivity(intent, activityOptions.toBundle());
                    }

                }catch (JSONException e) {
                }
            }
        });

        // A span count of 1 makes the grid a single-column list.
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 1);
        recView.setLayoutManager(glm);
    }
}
