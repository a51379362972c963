/*
 * When a music list stops scrolling, finds the visible rows. At the first row whose index is -1,
 * it marks whole five-item pages up to the last fully visible row as requesting and sends that
 * 1-based range to the device through MusicCommands. Mode 1 scans the file list and mode 2 the
 * music list, and other modes send nothing.
 */
package com.velmelix.hivi.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import app.bluetooth.ConnectionManager;
import app.bluetooth.command.MusicCommands;

import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.settings.SdCardMusicInfo;

import java.util.List;

public class PageRequestScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Returns {findFirstVisibleItemPosition(), findLastCompletelyVisibleItemPosition()}. A -1 in either slot makes the caller skip the request.
     */
    private int[] getVisibleRange(LinearLayoutManager layoutManager) {
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        int endPos = layoutManager.findLastCompletelyVisibleItemPosition();
        return new int[]{firstPos, endPos};
    }


    /**
     * With range {7, 12}, start = 7/5*5+1 = 6 and end = 12/5*5+5 = 15, so zero-based items 5 to 14
     * are covered. On a 13-item list, end is clamped to 13.
     */
    private void requestPagesInRange(int range[],List<SdCardMusicInfo> list) {
        // Pages of five items, 1-based start and end indices
        int start = range[0] / 5 * 5 + 1;
        int end = (range[1] / 5 * 5 + 1 - 1) + 5;
        if (end > list.size()) end = list.size();
        for (int i = start - 1; i < end; i++) {
            // Only items still "LIST_IS_REQUEST_NO" are marked, but the range is sent even when
            // every item in it is already requesting.
            if (list.get(i).getRequestFlag().equals("LIST_IS_REQUEST_NO")) {
                list.get(i).setRequestFlag("LIST_IS_REQUESTING");
            }
        }
        MusicCommands handler = ConnectionManager.getInstance().attach(new MusicCommands());
        // When attach returns null, the items are still marked but no command is sent.
        if (handler != null) {
            handler.setMusicRangeParam(start,end);
        }
        Log.e("TAG",String.format("获取下标:%s——》%s",start,end));
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Request missing items once scrolling has stopped
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Stays {0, 0} for a layout manager that isn't a LinearLayoutManager, though
            // GridLayoutManager is a subclass and does qualify.
            int[] range = new int[2];
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {

                range = getVisibleRange((LinearLayoutManager) layoutManager);
            }
            // Either position is -1 (RecyclerView.NO_POSITION) when there is no matching child
            // view, and then nothing is requested.
            if (range[0] != -1 && range[1] != -1) {
                if(AppContent.getInstance().deviceState.mode==1){
                    // The break means one request per stop, starting from the first unloaded row.
                    for(int i=range[0];i<=range[1];i++){
                        if(AppContent.getInstance().deviceState.getFileList().get(i).getIndex()==-1){
                            requestPagesInRange(new int[]{i,range[1]},AppContent.getInstance().deviceState.getFileList());
                            break;
                        }
                    }
                }
                else if(AppContent.getInstance().deviceState.mode==2){
                    for(int i=range[0];i<=range[1];i++){
                        if(AppContent.getInstance().deviceState.getMusicList().get(i).getIndex()==-1){
                            requestPagesInRange(new int[]{i,range[1]},AppContent.getInstance().deviceState.getMusicList());
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }
}
