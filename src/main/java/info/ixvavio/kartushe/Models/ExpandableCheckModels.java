/*
 * Plain mutable holder: title and id strings plus a check flag that starts false.
 */
package info.ixvavio.kartushe.Models;

public class ExpandableCheckModels
{
    public String title;
    public String id;
    public boolean check = false;
}
