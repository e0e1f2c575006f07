package info.ixvavio.kartushe.Models;

/**
 * Public-field holder; unassigned strings remain null, and immediate defaults to false.
 */
public class PanelNewModal
{
    public String title,description,cat,time,finished,
            status,id,offer,image;
    public boolean immediate = false;
}
