package info.ixvavio.kartushe.Models;

/**
 * All fields are Strings, color included, so each is null until assigned.
 */
public class SendMessageModal
{
    public String username,time,text,picture,color;
}
