package info.ixvavio.kartushe.Models;

import android.view.View;

public class ServiceManBidModal
{
    public String id,smid,bid,check,usc,description,name,color,pic;
    public int rate,price,time;
    /**
     * All four v fields start as View.INVISIBLE; rate, price and time default to 0.
     */
    public int vAccept = View.INVISIBLE,vMessage = View.INVISIBLE,vEdit = View.INVISIBLE,vDecline = View.INVISIBLE;
}
