/*
 * Offers five fixed videos. Each image click stores its video address in videoPath and then opens
 * VideoPlayerActivity with that address as the videoPath extra. The layout is inflated once and
 * reused on later onCreateView calls.
 */
package com.nortevia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nortevia.activity.R;
import com.nortevia.activity.VideoPlayerActivity;
import com.nortevia.base.BaseFragment;

public class HomePageFragment extends BaseFragment {

    private View view; // 首页视图
    private ImageView video1;
    private ImageView video2;
    private ImageView video3;
    private ImageView video4;
    private ImageView video5;


    private String videoPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in a field, so later calls reuse it and init wires the
        // listeners only once.
        if (view == null) {
            view = inflater.inflate(R.layout.homepage, null);
            init(view);
        }

        // A reused view may still be attached to its previous container. It is detached first
        // because a view can have only one parent.
        ViewGroup parent = (ViewGroup) view.getParent();

        if (null != parent) {

            parent.removeView(view);
        }
        return view;
    }

    /**
     * 初始化控件
     *
     * @param view 控件所在布局视图
     */
    private void init(View view) {
        video1 = (ImageView) view.findViewById(R.id.video1);
        video2 = (ImageView) view.findViewById(R.id.video2);
        video3 = (ImageView) view.findViewById(R.id.video3);
        video4 = (ImageView) view.findViewById(R.id.video4);
        video5 = (ImageView) view.findViewById(R.id.video5);

        // 设置监听器
        video1.setOnClickListener(click);
        video2.setOnClickListener(click);
        video3.setOnClickListener(click);
        video4.setOnClickListener(click);
        video5.setOnClickListener(click);
    }

    /**
     * One listener serves all five images; the switch on the clicked view's id picks the address.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.video1:
                    // videoPath must be set before jumpInterface runs, because jumpInterface reads
                    // the field instead of taking an argument.
                    videoPath = "http://video.server.example/video1.mp4";
                    jumpInterface();
                    break;
                case R.id.video2:
                    videoPath = "http://video.server.example/video2.mp4";
                    jumpInterface();
                    break;
                case R.id.video3:
                    videoPath = "http://video.server.example/video3.mp4";
                    jumpInterface();
                    break;
                case R.id.video4:
                    videoPath = "http://video.server.example/video4.mp4";
                    jumpInterface();
                    break;
                case R.id.video5:
                    videoPath = "http://video.server.example/video5.mp4";
                    jumpInterface();
                    break;
            }
        }
    };

    /**
     * 跳转
     */
    private void jumpInterface() {
        Intent intent = new Intent(getActivity(),
                VideoPlayerActivity.class);
        // The address chosen by the last click is passed under the extra key videoPath.
        intent.putExtra("videoPath", videoPath);
        startActivity(intent);
    }
}
