/*
 * Starts playback of a URL off the calling thread by handing the stored URL, name and size to pp,
 * then calling py on the shared service.
 */
package com.evmenex.airplaydmr;

final class PlayUrlThread extends Thread
{
    final WaxPlayReceiver receiver;
    final String mediaUrl;
    final String mediaName;
    final int mediaWidth;
    final int mediaHeight;

    PlayUrlThread(WaxPlayReceiver playReceiver, String mediaUrl, String mediaName,int mediaWidth,int mediaHeight)
    {
        receiver = playReceiver;
        this.mediaUrl=mediaUrl;
        this.mediaName= mediaName;
        this.mediaWidth=mediaWidth;
        this.mediaHeight=mediaHeight;
    }

    /**
     * pp gets the fixed value 1 plus the width and height, while py gets the URL and name with
     * empty strings and zeros for its other arguments.
     */
    public final void run()
    {
        ((WaxPlayService) WaxPlayService._self).pp(mediaUrl,this.mediaName,1,mediaWidth,mediaHeight);
        ((WaxPlayService) WaxPlayService._self).py(mediaUrl, mediaName,"", 0.0f, 0, 0, "","");
    }
}
