package info.ixvavio.kartushe.Models;

/**
 * Public-field holder with three String fields, each null until assigned.
 */
public class UploadModel
{
    public String name,fname,path;
}
