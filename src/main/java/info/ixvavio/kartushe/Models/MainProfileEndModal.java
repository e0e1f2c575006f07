/*
 * Eight public string fields, all null until set, with no finished field and no immediate flag.
 */
package info.ixvavio.kartushe.Models;

public class MainProfileEndModal
{
    public String title,cat,status,description,
            offer,id,time,image;
}
