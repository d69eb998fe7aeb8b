/*
 * Lists the station's promotions: newInstance copies the Session's promotions JSON into the
 * fragment's arguments, onActivityCreated parses it with Gson into Promo objects shown through
 * promoAdapter, and pull-to-refresh refetches the list and swaps the adapter's contents. When the
 * station has no promotions at creation, no arguments are set, so the list is hidden behind a
 * message view and no refresh handler is attached. Tapping a row opens PromoDetalle with that
 * row's position, animating the tapped row into the detail screen.
 */
package radio.uniradio.com.invasora945;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class promos extends Fragment {

    /**
     * Shared by every instance; newInstance overwrites it.
     */
    static Session session;

    private promoAdapter adapter;
    private RecyclerView recView;

    SwipeRefreshLayout swipeContainer;
    private String items;

    /**
     * The promotions travel as a JSON string in the arguments, while the Session itself is kept
     * only in the static field.
     */
    public static promos newInstance(Session s) {
        promos f = new promos();
        session = s;

        Bundle args = new Bundle();
        if(session.getEstacion().getPromociones()!=null){
            args.putString("items", session.getEstacion().getPromociones().toString());
            f.setArguments(args);
        }
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_promos, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();

        TextView tv = (TextView) getActivity().findViewById(R.id.sectionInfo_msj);
        recView =(RecyclerView) getActivity().findViewById(R.id.RecView1);
        swipeContainer=(SwipeRefreshLayout)getActivity().findViewById(R.id.swipeContainerp);

        if(bundle!=null) {
            items = bundle.getString("items");

            Gson gson = new Gson();
            // The anonymous TypeToken keeps the generic type, so Gson builds Promo objects rather
            // than maps.
            Type listType = new TypeToken<ArrayList<Promo>>() {
            }.getType();

            List<Object> list = gson.fromJson(items, listType);

            recView = (RecyclerView) getActivity().findViewById(R.id.RecView1);
            // Row changes never resize the RecyclerView itself, so it can skip relaying out its
            // own bounds.
            recView.setHasFixedSize(true);

            adapter = new promoAdapter(list);
            recView.setAdapter(adapter);

            adapter.setOnItemClickListener(new promoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Bundle bundle = new Bundle();
                    // Sends the row position with promo id "0"; the transition shares the tapped
                    // row under the name photo, which the detail screen's view must also carry for
                    // the animation to match.
                    bundle.putInt("position", position);
                    bundle.putString("promo_id", "0");
                    Intent intent = new Intent(getActivity(), PromoDetalle.class);
                    intent.putExtras(bundle);
                    Pair<View, String> p1 = Pair.create(view, "photo");
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), p1);
                    getActivity().startActivity(intent, options.toBundle());

                }
            });

            LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recView.setLayoutManager(llm);

            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                public void onRefresh() {
                    refresh_promos();
                }
            });

        }else{
            // No arguments means the station had no promotions when the fragment was created.
            recView.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refetches the list, stores it in the station, reparses it through the same Gson path and
     * refills the existing adapter, so its click listener and layout manager stay in place.
     */
    private void refresh_promos(){
        MyVolleySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue().add(new JsonObjectRequest(Request.Method.GET,
                "http://api.radiostream.example/streaming/promociones/lista/station945/ui",
                new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    session.getEstacion().setPromociones(response.getJSONArray("promociones"));
                    items = session.getEstacion().getPromociones().toString();

                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<Promo>>() {
                    }.getType();

                    List<Object> list = gson.fromJson(items, listType);

                    // clearData and setData act on the list the adapter was built with, and
                    // notifyDataSetChanged redraws every row.
                    adapter.clearData();
                    adapter.setData(list);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {

                }
                // Reached after a good reply and after a JSON parse failure alike, so the spinner
                // stops either way.
                swipeContainer.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeContainer.setRefreshing(false);
            }
        }));
    }

}
