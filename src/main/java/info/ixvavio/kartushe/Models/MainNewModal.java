/*
 * Same fields as MainEndModal: nine public strings and an immediate flag that starts false.
 */
package info.ixvavio.kartushe.Models;

public class MainNewModal
{
    public String title,cat,status,description,
            offer,id,time,image,finished;
    public boolean immediate = false;
}
