/*
 * Holds an installed certificate's alias, serial, subject, issuer and validity bounds as an
 * immutable value that crosses Binder as a Parcelable. CREATOR rebuilds it through the private
 * Parcel constructor, which reads what writeToParcel writes in the same order.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the enterprise service tells of an installed certificate.
 */
public final class CertificateMetaInfo implements Parcelable {
    public final String alias;
    public final String serial;
    public final String subject;
    public final String issuer;
    /**
     * Boxed, so either bound can be absent as null.
     */
    public final Long notBefore;
    public final Long notAfter;

    public CertificateMetaInfo(final String alias, final String serial, final String subject, final String issuer,
                               final Long notBefore, final Long notAfter) {
        this.alias = alias;
        this.serial = serial;
        this.subject = subject;
        this.issuer = issuer;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
    }

    private CertificateMetaInfo(final Parcel in) {
        // Java evaluates arguments left to right, so the reads run in the same order as the
        // writes. writeValue and readValue carry a null Long through as null.
        this(in.readString(), in.readString(), in.readString(), in.readString(),
                (Long) in.readValue(Long.class.getClassLoader()), (Long) in.readValue(Long.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(alias);
        dest.writeString(serial);
        dest.writeString(subject);
        dest.writeString(issuer);
        dest.writeValue(notBefore);
        dest.writeValue(notAfter);
    }

    public static final Creator<CertificateMetaInfo> CREATOR = new Creator<CertificateMetaInfo>() {
        @Override
        public CertificateMetaInfo createFromParcel(final Parcel in) {
            return new CertificateMetaInfo(in);
        }

        @Override
        public CertificateMetaInfo[] newArray(final int size) {
            return new CertificateMetaInfo[size];
        }
    };
}
