package info.ixvavio.kartushe.Models;

/**
 * Same fields as PanelNewModal; immediate stays false until explicitly set.
 */
public class PanelNotEndModal
{
    public String title,description,cat,time,finished,
            status,id,offer,image;
    public boolean immediate = false;
}
