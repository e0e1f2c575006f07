package info.ixvavio.kartushe.Models;

public class ServiceManBidModal
{
    public String id,smid,bid,check,usc,description,name,color,pic;
    public int rate,price,time;
    /**
     * All four v fields start at 4; rate, price and time default to 0.
     */
    public int vAccept = 4,vMessage = 4,vEdit = 4,vDecline = 4;
}
