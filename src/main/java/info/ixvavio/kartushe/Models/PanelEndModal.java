package info.ixvavio.kartushe.Models;

/**
 * Adds phone and address over PanelNewModal; immediate starts false, strings start null.
 */
public class PanelEndModal
{
    public String title,description,cat,time,finished,
            status,id,offer,image,phone,address;
    public boolean immediate = false;
}
