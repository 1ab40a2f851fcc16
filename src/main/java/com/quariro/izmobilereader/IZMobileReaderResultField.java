/*
 * Holds one recognized field as a numeric code, an index among results that share that code, an
 * optional name, a text as byte arrays, a rectangle and an engine number, and formats it for
 * logging. clear() resets every member in place, zero-filling the byte arrays rather than dropping
 * them, so their lengths persist. toString() maps the code to a label and decodes both byte arrays
 * as UTF-16LE. The two methods share no state beyond the public fields, which callers may read and
 * write directly.
 */
package com.quariro.izmobilereader;

import android.graphics.Rect;

public class IZMobileReaderResultField
{
    /**
     * Numeric code matched against the switch in toString(); any code not listed there falls to
     * the default branch, which uses fieldname instead.
     */
    public int field;                       //!< Field code
    /**
     * Distinguishes several results carrying the same field code; it is only printed, never
     * checked.
     */
    public int order;                       //!< Index of result which has same field
    /**
     * Decoded as UTF-16LE in toString(), so each character takes two bytes; it is consulted only
     * when field matches none of the listed codes.
     */
    public byte[] fieldname;                //!< Extra named field name
    /**
     * Also decoded as UTF-16LE; zero bytes left by clear() decode to U+0000 characters rather than
     * being trimmed.
     */
    public byte[] text;                     //!< Result
    /**
     * clear() calls setEmpty() on it unconditionally, so it must be non-null before clear() runs.
     */
    public Rect area;                       //!< region of result string
    public int usedEngine;                  //!< engine used for this result

    /**
     * Resets the object for reuse without allocating: the ints go to zero, the byte arrays are
     * zero-filled but keep their length and identity, and area is emptied. Null arrays are
     * skipped, but a null area is not.
     */
    public void clear()
    {
        field = 0;
        order = 0;
        usedEngine = 0;

        // Zeroing in place rather than setting the array to null keeps whatever buffer size it was
        // given.
        if(fieldname != null)
        {
            for(int i = 0; i < fieldname.length; i++)
            {
                fieldname[i] = 0;
            }
        }
        
        if(text != null)
        {
            for(int i = 0; i < text.length; i++)
            {
                text[i] = 0;
            }
        }

        // Rect.setEmpty() sets all four coordinates to zero, so the rectangle object stays
        // allocated.
        area.setEmpty();
    }
    
    /**
     * Builds one line of the form label plus code, then order, text, area and engine. For field
     * 205 with order 0 it starts url=205, order=0, text= and so on. The label part holds only the
     * code, never the text, which comes after order.
     */
    @Override
    public String toString()
    {        
        StringBuffer str = new StringBuffer();
        
        // each known label is followed by the numeric field code
        switch(field)
        {
            // The same label can appear under several codes, such as name= for 102, 200 and 306,
            // so the appended code is what tells them apart in the output.
            case 102:
                str.append("name=");
                str.append(field);
                break;
            case 104:
                str.append("address=");
                str.append(field);
                break;
            case 101:
                str.append("id no=");
                str.append(field);
                break;
            case 103:
                str.append("date=");
                str.append(field);
                break;
            case 105:
                str.append("license no=");
                str.append(field);
                break;
            case 106:
                str.append("photo=");
                str.append(field);
                break;
            case 107:
                str.append("issue=");
                str.append(field);
                break;
            case 108:
                str.append("dateEnd=");
                str.append(field);
                break;
            case 109:
                str.append("dateStart=");
                str.append(field);
                break;
            case 110:
                str.append("LicType=");
                str.append(field);
                break;
            case 111:
                str.append("serial=");
                str.append(field);
                break;
                
            // Codes 200 to 209; the cases are not in numeric order, which has no effect on how a
            // switch selects them.
            case 200:
                str.append("name=");
                str.append(field);
                break;
            case 206:
                str.append("job=");
                str.append(field);
                break;
            case 201:
                str.append("tel=");
                str.append(field);
                break;
            case 203:
                str.append("mobile=");
                str.append(field);
                break;
            case 202:
                str.append("fax=");
                str.append(field);
                break;
            case 204:
                str.append("email=");
                str.append(field);
                break;
            case 209:
                str.append("address=");
                str.append(field);
                break;
            case 205:
                str.append("url=");
                str.append(field);
                break;
            case 208:
                str.append("company=");
                str.append(field);
                break;
            case 207:
                str.append("division=");
                str.append(field);
                break;
            
            // Codes 300 to 312; 306, 307 and 308 reuse the name, id no and address labels from the
            // 1xx group.
            case 300:
                str.append("reg date=");
                str.append(field);
                break;
            case 301:
                str.append("reg no=");
                str.append(field);
                break;
            case 302:
                str.append("car type=");
                str.append(field);
                break;
            case 303:
                str.append("car use=");
                str.append(field);
                break;
            case 304:
                str.append("car model=");
                str.append(field);
                break;
            case 305:
                str.append("car no=");
                str.append(field);
                break;
            case 306:
                str.append("name=");
                str.append(field);
                break;
            case 308:
                str.append("address=");
                str.append(field);
                break;
            case 307:
                str.append("id no=");
                str.append(field);
                break;
            case 309:
                str.append("car form=");
                str.append(field);
                break;
            case 310:
                str.append("car year=");
                str.append(field);
                break;
            case 311:
                str.append("car engine=");
                str.append(field);
                break;
            case 312:
                str.append("base address=");
                str.append(field);
                break;
                
            // Codes 800 to 802 put a space before the equals sign, unlike the 1xx to 3xx labels.
            case 800:
                str.append("Card Number =");
                str.append(field);
                break;
            case 801:
                str.append("Expiration Date =");
                str.append(field);
                break;
            case 802:
                str.append("Card Number verified =");
                str.append(field);
                break;

            // Codes 700 to 709, also written with a space before the equals sign.
            case 700:
                str.append("TYPE =");
                str.append(field);
                break;
            case 701:
                str.append("RRN =");
                str.append(field);
                break;
            case 702:
                str.append("NAME =");
                str.append(field);
                break;
            case 703:
                str.append("DATE =");
                str.append(field);
                break;
            case 704:
                str.append("NATION =");
                str.append(field);
                break;
            case 705:
                str.append("Address =");
                str.append(field);
                break;
            case 706:
                str.append("Photo =");
                str.append(field);
                break;
            case 707:
                str.append("Issue Office =");
                str.append(field);
                break;
            case 708:
                str.append("Qualifivation =");
                str.append(field);
                break;    
            case 709:
                str.append("Kor Name =");
                str.append(field);
                break;
            
            // Codes 600 to 624; several come in pairs where the second is labelled verified, for
            // example 604 and 605 or 607 and 608.
            case 600:
                str.append("passport type=");
                str.append(field);
                break;
            case 601:
                str.append("issuing country=");
                str.append(field);
                break;
            case 602:
                str.append("last name=");
                str.append(field);
                break;
            case 603:
                str.append("given name=");
                str.append(field);
                break;
            case 604:
                str.append("passport number=");
                str.append(field);
                break;
            case 605:
                str.append("passport number verified=");
                str.append(field);
                break;
            case 606:
                str.append("nationality=");
                str.append(field);
                break;
            case 607:
                str.append("date of birth=");
                str.append(field);
                break;
            case 608:
                str.append("date of birth verified=");
                str.append(field);
                break;
            case 609:
                str.append("sex=");
                str.append(field);
                break;
            case 610:
                str.append("expiration date=");
                str.append(field);
                break;
            case 611:
                str.append("expiration date verified=");
                str.append(field);
                break;
            case 612:
                str.append("personal number=");
                str.append(field);
                break;
            case 613:
                str.append("personal number verified=");
                str.append(field);
                break;
            case 614:
                str.append("check sum verified=");
                str.append(field);
                break;
            case 615:
                str.append("kr name=");
                str.append(field);
                break;
            case 616:
                str.append("passport photo=");
                str.append(field);
                break;
            case 617:
                str.append("kr personal number=");
                str.append(field);
                break;
            case 618:
                str.append("kr passport number=");
                str.append(field);
                break;
            case 619:
                str.append("mrz 1st row=");
                str.append(field);
                break;
            case 620:
                str.append("mrz 2nd row=");
                str.append(field);
                break;
            case 621:
                str.append("passport boundary=");
                str.append(field);
                break;
            case 622:
                str.append("passport expiration date=");
                str.append(field);
                break;
            case 623:
                str.append("passport birth date=");
                str.append(field);
                break;
            case 624:
                str.append("passport issue date=");
                str.append(field);
                break;
				
            // Labels prefixed cbr cover codes from 400 to 560, including 500, which sits
            // numerically just below the 6xx group but belongs with these.
            case 420:
                str.append("cbr regi-no=");
                str.append(field);
                break;
            case 400:
                str.append("cbr title=");
                str.append(field);
                break;
            case 460:
                str.append("cbr address=");
                str.append(field);
                break;
            case 440:
                str.append("cbr owner name=");
                str.append(field);
                break;
            case 441:
                str.append("cbr b-date=");
                str.append(field);
                break;
            case 451:
                str.append("cbr inc-no=");
                str.append(field);
                break;
            case 482:
                str.append("cbr bizitem=");
                str.append(field);
                break;
            case 481:
                str.append("cbr biztype=");
                str.append(field);
                break;
            case 450:
                str.append("cbr c-date=");
                str.append(field);
                break;
            case 410:
                str.append("cbr type=");
                str.append(field);
                break;
            case 500:
                str.append("cbr j-owner=");
                str.append(field);
                break;
            case 430:
                str.append("cbr co name=");
                str.append(field);
                break;
            case 470:
                str.append("cbr head office=");
                str.append(field);
                break;
            case 490:
                str.append("cbr issue=");
                str.append(field);
                break;
            case 560:
                str.append("cbr seal=");
                str.append(field);
                break;
            
            // For an unlisted code, a non-null fieldname is decoded as UTF-16LE and used as the
            // label, and the break inside try skips the etc(...) form. With fieldname null, code
            // 999 gives etc(999)=999.
            default:
                if(fieldname != null)
                {
                    // If decoding throws, the catch also breaks, so no label is written and the
                    // line begins directly with , order=.
                    try
                    {
                        str.append(new String(fieldname,"UTF-16LE"));
                        str.append(" =");
                        str.append(field);
                        break;
                    }
                    catch(Exception e){break;}
                }
                            
                str.append("etc(");
                str.append(field);
                str.append(")=");
                str.append(field);
                break;
        }

        // Everything from here on is appended for every code, known or not.
        str.append(", order=");
        str.append(order);
        
        // A null text makes the String constructor throw NullPointerException, which the empty
        // catch swallows, leaving , text= with nothing after it.
        try
        {
            str.append(", text=");
            str.append(new String(text,"UTF-16LE"));
        }
        catch(Exception e){}
        
        // StringBuffer.append(Object) writes null for a null area instead of throwing.
        str.append(", area=");
        str.append(area);

        str.append(", usedEngine=");
        str.append(usedEngine);
        
        return str.toString();
    }
}
