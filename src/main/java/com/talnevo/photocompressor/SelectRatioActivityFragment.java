/*
 * Builds and lists the compression choices for one video. onCreate copies the video figures from
 * its arguments, shortens the duration to the trim range when one is set, and computes the option
 * list right away, before any view exists. The options are scaled copies of the frame from 95%
 * down to 20% in 5% steps, stopped once the bitrate falls under 100,000, plus standard
 * 720/480/360/240 sizes that this range passes over, all sorted by percent. Tapping a row starts
 * VideoCompressActivity with that option's size and bitrate and the host activity's delete-audio
 * choice.
 */
package com.talnevo.photocompressor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnevo.photocompressor.base.BaseFragment;
import com.talnevo.photocompressor.utils.AppUtils;
import com.talnevo.photocompressor.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectRatioActivityFragment extends BaseFragment {

    /**
     * Filled by initCompressItems during onCreate and read by the adapter.
     */
    protected ArrayList<CompressItem> listItems;

    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;

    public String videoPath;
    private boolean isLowQuality;

    public SelectRatioActivityFragment() {
        listItems = new ArrayList<>();
    }

    public int videoWidth;
    public int videoHeight;
    private int videoBitRate = 0;
    private int audioBitRate = 0;
    private long duration = 0;
    private CompressItemAdapter cAdapter;

    /**
     * Trim bounds, -1 meaning unset; their difference replaces duration, so they are used in its
     * millisecond unit.
     */
    public long startTime = -1;
    public long endTime = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPath = getArguments().getString("videoPath");
        isLowQuality=getArguments().getBoolean("isLowQuality");
        startTime=getArguments().getLong("startTime",-1);
        endTime=getArguments().getLong("endTime",-1);
        videoWidth = getArguments().getInt("videoWidth");
        videoHeight = getArguments().getInt("videoHeight");
        videoBitRate = getArguments().getInt("videoBitRate");
        audioBitRate = getArguments().getInt("audioBitRate");
        duration = getArguments().getLong("duration");
        // Uses the trim length only when both bounds are valid: start 10,000 and end 40,000 give
        // 30,000 ms; an end at or before the start keeps the full duration.
        if (startTime>=0&&endTime>startTime){
            duration=endTime-startTime;
        }
        // Runs before onCreateView, so the list is complete when the adapter is first attached.
        initCompressItems();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_ratio, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        bindView();
    }

    private void bindView() {

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        cAdapter = new CompressItemAdapter();
        recyclerView.setAdapter(cAdapter);
    }

    class CompressItemAdapter extends RecyclerView.Adapter<CompressItemAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getActivity().getLayoutInflater().inflate(R.layout.compress_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            CompressItem compressItem = listItems.get(position);
            holder.tvPercent.setText(compressItem.percent + "%");
            holder.progressBar.setProgress(compressItem.percent);
            holder.tvResolution.setText(compressItem.resultWidth + "x" + compressItem.resultHeight);
            holder.tvSize.setText(AppUtils.getFileSizeDisplay(compressItem.size));
            // The hint marks standard sizes on the short side: height for landscape, width for
            // portrait or square frames, so a 1280x720 item shows "720P".
            if (videoWidth > videoHeight) {
                if (compressItem.resultHeight == 720 || compressItem.resultHeight == 480 || compressItem.resultHeight == 360 || compressItem.resultHeight == 240) {
                    holder.tvHint.setVisibility(View.VISIBLE);
                    holder.tvHint.setText(compressItem.resultHeight + "P " + getString(R.string.best));
                } else {
                    holder.tvHint.setVisibility(View.GONE);
                }
            } else {
                if (compressItem.resultWidth == 720 || compressItem.resultWidth == 480 || compressItem.resultWidth == 360 || compressItem.resultWidth == 240) {
                    holder.tvHint.setVisibility(View.VISIBLE);
                    holder.tvHint.setText(compressItem.resultWidth + "P " + getString(R.string.best));
                } else {
                    holder.tvHint.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public int getItemCount() {
            return listItems.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tvHint)
            public TextView tvHint;
            @BindView(R.id.tvPercent)
            public TextView tvPercent;
            @BindView(R.id.tvResolution)
            public TextView tvResolution;
            @BindView(R.id.tvSize)
            public TextView tvSize;
            @BindView(R.id.progressBar)
            public ProgressBar progressBar;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int adapterPosition = getAdapterPosition();
                        CompressItem compressItem = listItems.get(adapterPosition);
                        // The cast ties this fragment to SelectRatioActivity as its host; the
                        // delete-audio flag is read at tap time.
                        startActivity(new Intent(getContext(), VideoCompressActivity.class)
                                .putExtra("videoPath", videoPath)
                                .putExtra("resultWidth", compressItem.resultWidth)
                                .putExtra("resultHeight", compressItem.resultHeight)
                                .putExtra("bitRate", compressItem.bitRate)
                                .putExtra("startTime", startTime)
                                .putExtra("endTime", endTime)
                                .putExtra("size",compressItem.size)
                                .putExtra("deleteAudio",((SelectRatioActivity)getActivity()).isDeleteAudio())
                        );
                    }
                });
            }
        }
    }

    /**
     * One option: percent of the original frame, output width and height in even pixels, video
     * bitrate in bits per second and estimated output size in bytes.
     */
    public class CompressItem {
        public int percent;
        public int resultWidth;
        public int resultHeight;
        public int bitRate;
        public long size;
    }


    /**
     * Example for 1920x1080 with 1,872,000 bps video: 95% gives 1824x1026 at about 1,689,480 bps;
     * at 20% the bitrate would be 74,880, so the loop stops there and 25% is the last kept item.
     */
    private void initCompressItems() {
        int max = 95;
        int min = 15;
        int firstEdge = -1;
        int lastEdge = -1;
        // Steps 95, 90, down to 20; the bound is exclusive, so at most 16 items.
        for (int i = max; i > min; i -= 5) {
            CompressItem compressItem = new CompressItem();
            compressItem.percent = i;
            compressItem.resultWidth = (int) (videoWidth * i / 100f);
            compressItem.resultHeight = (int) (videoHeight * i / 100f);
            // Odd dimensions are bumped up by one to stay even.
            if (compressItem.resultWidth % 2 != 0) {
                compressItem.resultWidth += 1;
            }
            if (compressItem.resultHeight % 2 != 0) {
                compressItem.resultHeight += 1;
            }
            // Both track the short side: the first item's, and the last computed one's, including
            // an item rejected by the break below.
            if (firstEdge == -1) {
                if (videoWidth > videoHeight) {
                    firstEdge = compressItem.resultHeight;
                } else {
                    firstEdge = compressItem.resultWidth;
                }
            }
            if (videoWidth > videoHeight) {
                lastEdge = compressItem.resultHeight;
            } else {
                lastEdge = compressItem.resultWidth;
            }

            // Bitrate scales with the square of the percent, in step with pixel count: 90% keeps
            // 81% of the bitrate.
            compressItem.bitRate = (int) (videoBitRate * (i / 100f) * (i / 100f));
            // Checked before the low quality halving, so low quality items may go down to 50,000
            // bps; the bitrate only drops as i falls, so stopping here loses no larger item.
            if (compressItem.bitRate < 100000) {
                break;
            }
            if (isLowQuality){
                compressItem.bitRate=compressItem.bitRate/2;
            }
            // Bits per second times milliseconds over 8000 gives bytes: (1,000,000 + 128,000) ×
            // 60,000 / 8000 = 8,460,000.
            compressItem.size = (long) ((compressItem.bitRate + audioBitRate) * duration / 8000f);
            LogUtils.errorWithTag("SelectRatio","compressItem.bitrate="+compressItem.bitRate
                    +" size="+compressItem.size+" duration="+duration);
            listItems.add(compressItem);
        }

        // A standard edge is added only if no item already has it and it lies strictly between the
        // first and last computed short sides; for 1920x1080, 1026 down to 216 spans all four.
        if (!hasCompressItem(720) && firstEdge > 720 && lastEdge < 720) {
            listItems.add(getCompressItem(720));
        }

        if (!hasCompressItem(480) && firstEdge > 480 && lastEdge < 480) {
            listItems.add(getCompressItem(480));
        }
        if (!hasCompressItem(360) && firstEdge > 360 && lastEdge < 360) {
            listItems.add(getCompressItem(360));
        }
        if (!hasCompressItem(240) && firstEdge > 240 && lastEdge < 240) {
            listItems.add(getCompressItem(240));
        }


        // Places inserted items among the stepped ones: a 66% item for 720 lands between 70% and
        // 65%.
        Collections.sort(listItems, new DescendComparator());
    }

    /**
     * Compares the short side, width for portrait and height otherwise, for an exact match with
     * edge.
     */
    private boolean hasCompressItem(int edge) {
        for (CompressItem item : listItems) {
            if (videoWidth < videoHeight) {
                if (item.resultWidth == edge) {
                    return true;
                }
            } else {
                if (item.resultHeight == edge) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds an item whose short side is exactly edge, derives the long side with ceil and makes
     * it even; these items skip the 100,000 bps floor. Example: 1920x1080 at 720 gives percent
     * 66.67 (stored as 66), width 1280 and about 832,000 bps from 1,872,000.
     */
    private CompressItem getCompressItem(int edge) {
        CompressItem compressItem = new CompressItem();
        if (videoWidth > videoHeight) {


            // The bitrate uses this unrounded percent, while the item stores the truncated
            // integer.
            float percent = ((float) edge) * 100 / (float) videoHeight;
            compressItem.percent = (int) percent;
            compressItem.resultWidth = (int) Math.ceil((float) (videoWidth * edge) / (float) videoHeight);
            compressItem.resultHeight = edge;
            if (compressItem.resultWidth % 2 != 0) {
                compressItem.resultWidth += 1;
            }
            compressItem.bitRate = (int) (videoBitRate * (percent / 100f) * (percent / 100f));
        } else {

            float percent = ((float) edge) * 100 / (float) videoWidth;
            compressItem.percent = (int) percent;
            compressItem.resultHeight = (int) Math.ceil((float) (videoHeight * edge) / (float) videoWidth);
            compressItem.resultWidth = edge;
            if (compressItem.resultHeight % 2 != 0) {
                compressItem.resultHeight += 1;
            }
            compressItem.bitRate = (int) (videoBitRate * (percent / 100f) * (percent / 100f));
        }

        if (isLowQuality){
            compressItem.bitRate=compressItem.bitRate/2;
        }


        compressItem.size = (long) ((compressItem.bitRate + audioBitRate) * duration / 8000f);
        LogUtils.errorWithTag("SelectRatio","compressItem.bitrate="+compressItem.bitRate
                +" size="+compressItem.size+" duration="+duration);
        return compressItem;
    }

    /**
     * Equal percents return 0, and Collections.sort keeps such items in their list order.
     */
    public static class DescendComparator implements Comparator<CompressItem> {
        // Orders items by percent, largest first.
        @Override
        public int compare(CompressItem item0, CompressItem item1) {
            if (item0.percent > item1.percent) {
                return -1;
            } else if (item0.percent < item1.percent) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
