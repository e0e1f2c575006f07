package info.ixvavio.kartushe.Models;

/**
 * price is a String here, not a number; status defaults to 0.
 */
public class TusheModal
{
    public String id,sku,title,tosheh,price;
    public int status;
}
