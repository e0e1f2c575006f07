package info.ixvavio.kartushe.Models;

/**
 * Same shape as MainNewModal; immediate stays false unless a caller sets it.
 */
public class MainProgressModal
{
    public String title,cat,status,description,
            offer,id,time,image,finished;
    public boolean immediate = false;
}
