/*
 * Mutable record of nine public strings, all null at first, and an immediate flag defaulting to
 * false.
 */
package info.ixvavio.kartushe.Models;

public class MainEndModal
{
    public String title,cat,status,description,
            offer,id,time,image,finished;
    public boolean immediate = false;
}
