package info.ixvavio.kartushe.Models;

/**
 * Same field set as MainProfileEndModal; every field is a String, null until set.
 */
public class MainProfileProgressModal
{
    public String title,cat,status,description,
            offer,id,time,image;
}
