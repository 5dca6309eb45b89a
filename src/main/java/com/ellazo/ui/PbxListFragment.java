/*
 * Fetches a PBX list from the path in its arguments and parses every item before touching the UI.
 * It then appends the pairs to items and their labels to the adapter on the UI thread. Only that
 * step fills both lists, so list position n and items.get(n) are the same entry, which onItemClick
 * relies on. A request or parse failure shows d_list_fail in the empty view instead.
 */
package com.ellazo.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.chat.ApiEndpoints;
import app.chat.RequestManager;

import java.util.ArrayList;
import java.util.List;

import ng.stn.app.subscriber.R;
import okhttp3.Headers;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists one kind of PBX target ({"items":[{"number","name"}]} from the PBX path in the
 * arguments). When the list picks, a tap returns "number" and "name" as the activity's result.
 */
public class PbxListFragment extends Fragment implements RequestManager.ResponseCallback, AdapterView.OnItemClickListener {
    final List<String[]> items = new ArrayList<>();
    ArrayAdapter<String> adapter;
    TextView emptyText;

    /**
     * Required for the framework to re-create the fragment; the arguments it saved come back with
     * it.
     */
    public PbxListFragment() {
    }

    /**
     * Path and pick mode go into the arguments rather than fields, so a re-created fragment still
     * knows them.
     */
    PbxListFragment(String path, boolean pick) {
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putBoolean("pick", pick);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_pbx_list, container, false);
        ListView list = view.findViewById(android.R.id.list);
        emptyText = view.findViewById(android.R.id.empty);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setEmptyView(emptyText);
        // Without pick, rows are display only.
        if (getArguments().getBoolean("pick")) {
            list.setOnItemClickListener(this);
        }
        RequestManager.getInstance().sendRequest(new RequestManager.RequestTag(ApiEndpoints.ApiType.PBX_LIST),
                ApiEndpoints.buildUrl(getArguments().getString("path")), 0, null, null, this);
        return view;
    }

    @Override
    public void onResponse(RequestManager.RequestTag tag, Request request, int code, Headers headers, String response) {
        final List<String[]> parsed = new ArrayList<>();
        try {
            // One bad item, such as one lacking "number", rejects the whole page through
            // onFailure; a missing "name" becomes an empty string.
            JSONArray array = new JSONObject(response).getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                parsed.add(new String[]{item.getString("number"), item.optString("name")});
            }
        } catch (Exception e) {
            onFailure(tag, request, "fail parse");
            return;
        }
        // Null once the fragment is detached; the parsed list is then dropped.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    items.addAll(parsed);
                    // Clears the empty view's text, so with zero items it stays blank rather than
                    // showing an error.
                    emptyText.setText(null);
                    for (String[] item : parsed) {
                        // The label puts the name before the number:
                        // {"number":"101","name":"Sales"} shows "Sales (101)", and without a name
                        // it shows " (101)".
                        adapter.add(item[1] + " (" + item[0] + ")");
                    }
                }
            });
        }
    }

    @Override
    public void onFailure(RequestManager.RequestTag tag, Request request, String error) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emptyText.setText(R.string.d_list_fail);
                }
            });
        }
    }

    @Override
    public void onProgress(RequestManager.RequestTag tag, String fileName, long written, long total) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra("number", items.get(position)[0]);
        data.putExtra("name", items.get(position)[1]);
        // Hands number and name back to whoever started this activity for a result, then closes
        // it.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
