/*
 * Shows a fixed list of SPEF schemes in a fragment, with no network loading. init builds one
 * WorkCenterMenu per index of three parallel arrays and hands that list to an inner BaseAdapter.
 * It also inflates a header view and adds it above the rows. Each row has two click targets that
 * start another activity with the row's scheme id. The image area opens the scheme detail screen,
 * and the "to use" text opens the direct office screen with the scheme name as well.
 */
package com.nortevia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortevia.activity.R;
import com.nortevia.activity.SchemeCenterDirectOfficeActivity;
import com.nortevia.activity.SchemeCenterSchemeDetailActivity;
import com.nortevia.base.BaseFragment;
import com.nortevia.entity.WorkCenterMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名：SchemeCenterSPEF
 * 描述：这个类主要用于方案中心-SPEF方案的显示
 */
public class SchemeCenterSPEF extends BaseFragment {

    private ListView listView;
    private MyAdapter myAdapter;
    /**
     * imageIds, imageNames and schemeIds are read with the same index i, so they must keep the
     * same length and order; index 0, for example, pairs spef_weixin with "SPEF推广-微信" and scheme
     * id "41".
     */
    private int[] imageIds = {R.drawable.spef_weixin, R.drawable.spef_qq, R.drawable.spef_weibo,
            R.drawable.spef_forum, R.drawable.spef_baidu, R.drawable.spef_marketingsite, R.drawable.spef_taobao};
    private String[] imageNames = {"SPEF推广-微信", "SPEF推广-QQ", "SPEF推广-微博", "SPEF推广-论坛",
            "SPEF推广-百度", "SPEF成交-营销型网站", "SPEF成交-淘宝"};
    /**
     * Scheme ids are kept as strings and passed unchanged as the "schemeId" intent extra.
     */
    private String[] schemeIds = {"41", "39", "42", "40", "38", "37", "43"};
    private View view, headView;
    /**
     * This backing list is shared by reference with the adapter. The field lives as long as the
     * fragment rather than its view, so it may already hold entries when init runs again.
     */
    private List<WorkCenterMenu> list = new ArrayList<>();

    /**
     * 生命周期：碎片2
     * 创建碎片View的视图
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return 返回碎片填充的View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.schemecenter_spef_list, null);

        init(view);
        return view;
    }

    /**
     * 描述：初始化控件并填充列表
     * 参数：
     * 返回值：
     */
    private void init(View view) {
        listView = (ListView) view.findViewById(R.id.executionList);
        LayoutInflater lif = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated against listView with attachToRoot false, so it takes list layout
        // params without being attached, and it is added before setAdapter is called.
        headView = lif.inflate(R.layout.schemecenter_spef, listView, false);
        listView.addHeaderView(headView);

        // Clearing prevents duplicate rows when onCreateView runs again on the same fragment
        // instance: without it a second pass would show 14 rows instead of 7.
        if (list.size() > 0) {
            list.clear();
        }

        // The loop bound comes from imageNames only, so a shorter imageIds or schemeIds array
        // would throw ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < imageNames.length; i++) {
            WorkCenterMenu menu = new WorkCenterMenu();
            menu.setImageId(imageIds[i]);
            menu.setImageName(imageNames[i]);
            menu.setSchemeIds(schemeIds[i]);

            list.add(menu);
        }

        myAdapter = new MyAdapter(list);
        listView.setAdapter(myAdapter);
    }

    private class MyAdapter extends BaseAdapter {
        private List<WorkCenterMenu> list;

        private MyAdapter(List<WorkCenterMenu> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated and its child lookups cached in a ViewHolder only when
            // convertView is null; a recycled view gets its holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.schemecenter_spef_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.itemImage);
                holder.textView = (TextView) convertView.findViewById(R.id.schemeName);
                holder.toUseText = (TextView) convertView.findViewById(R.id.toUse);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.imageLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.imageView.setImageResource(list.get(position).getImageId());
            holder.textView.setText(list.get(position).getImageName());

            // Both listeners are replaced on every bind, so a recycled row always launches with
            // the scheme id and name of its current position, not those it was first built for.
            holder.toUseText.setOnClickListener(new clickToUse(list.get(position).getSchemeIds(), list.get(position).getImageName()));
            holder.layout.setOnClickListener(new clickImage(list.get(position).getSchemeIds()));
            return convertView;
        }

        class ViewHolder {
            TextView textView;
            ImageView imageView;
            RelativeLayout layout;
            TextView toUseText;
        }

        /**
         * Keeps the scheme id captured at bind time and opens SchemeCenterSchemeDetailActivity
         * with it as the "schemeId" extra.
         */
        private class clickImage implements View.OnClickListener {
            private String schemeId;

            private clickImage(String schemeId) {
                this.schemeId = schemeId;
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SchemeCenterSchemeDetailActivity.class);
                intent.putExtra("schemeId", schemeId);
                startActivity(intent);
            }
        }

        /**
         * Sends both "schemeId" and "schemeName" to SchemeCenterDirectOfficeActivity.
         */
        private class clickToUse implements View.OnClickListener {
            private String schemeId;
            private String name;

            private clickToUse(String schemeId, String name) {
                this.schemeId = schemeId;
                this.name = name;
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SchemeCenterDirectOfficeActivity.class);
                intent.putExtra("schemeId", schemeId);
                intent.putExtra("schemeName", name);
                startActivity(intent);
            }
        }
    }
}
