package info.ixvavio.kartushe.Models;

/**
 * Has immediate but no finished field; unassigned string fields stay null.
 */
public class SearchModal
{
    public String title,cat,status,description,
            offer,id,time,image;
    public boolean immediate = false;
}
