/*
 * Parceler-annotated product record with nullable ids and dates, held in public fields with
 * accessors. Product$$Parcelable reads and writes the fields directly rather than through these
 * methods.
 */
package fi.welnevik.domain;

import org.joda.time.DateTime;
import org.parceler.Parcel;

@Parcel
public class Product {
    /**
     * These ids are Long rather than long so that absence can be null; the parcel wrapper writes a
     * null marker for each one.
     */
    public Long productId;
    public DateTime endDate;
    public String price;
    public Long groupId;
    public DateTime accessEndDate;
    public Long id;
    public Long progId;
    public String productName;
    public String status;

    public String getAutorenewStatus() {
        return "";
    }

    public String autorenewStatus;

    public Long getProductId() {
        return productId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setProgId(Long progId) {
        this.progId = progId;
    }
    @Override
    public String toString () {
        return "Products={groupId="+groupId
                +", productId="+productId+""+id
                +", productName="+productName
                +", endDate="+endDate
                +", accessEndDate="+accessEndDate
                +", price"+price+"}";
    }
    public String getStatus() {
        return status;
    }

    public String getProductName() {
        return productName;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    /**
     * The status value ACTIVE.
     */
    public static final String STATUS_ACTIVE = "ACTIVE";

    public void setAutorenewStatus(String autorenewStatus) {
        this.autorenewStatus = autorenewStatus;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setAccessEndDate(DateTime accessEndDate) {
        this.accessEndDate = accessEndDate;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public void setEndDate(DateTime endDate) {
        this.endDate = endDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
