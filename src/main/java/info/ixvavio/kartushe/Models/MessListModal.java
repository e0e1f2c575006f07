package info.ixvavio.kartushe.Models;

/**
 * read is an int, not a boolean, so it defaults to 0 when unset.
 */
public class MessListModal
{
    public String username,date,text,phone,pic;
    public int read;
}
