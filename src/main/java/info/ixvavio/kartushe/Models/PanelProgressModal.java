package info.ixvavio.kartushe.Models;

/**
 * Same fields as PanelEndModal, including phone and address; immediate starts false.
 */
public class PanelProgressModal
{
    public String title,description,cat,time,finished,
            status,id,offer,image,phone,address;
    public boolean immediate = false;
}
