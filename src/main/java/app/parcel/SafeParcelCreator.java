package app.parcel;

import android.accounts.Account;
import android.app.PendingIntent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BinderWrapper;
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;
import com.google.android.gms.common.internal.zat;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.common.internal.zax;
import com.google.android.gms.common.internal.zzak;
import com.google.android.gms.common.internal.zzk;
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallIntentResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;
import com.google.android.gms.common.server.FavaDiagnosticsEntity;
import com.google.android.gms.common.server.converter.StringToIntConverter;
import com.google.android.gms.common.server.converter.zaa;
import com.google.android.gms.common.server.converter.zac;
import com.google.android.gms.common.server.response.FastJsonResponse$Field;
import com.google.android.gms.common.server.response.SafeParcelResponse;
import com.google.android.gms.common.server.response.zal;
import com.google.android.gms.common.server.response.zam;
import com.google.android.gms.common.server.response.zan;
import com.google.android.gms.common.stats.WakeLockEvent;
import com.google.android.gms.common.zzo;
import com.google.android.gms.common.zzq;
import com.google.android.gms.common.zzs;
import com.google.android.gms.fido.fido2.api.common.zzab;
import com.google.android.gms.fido.fido2.api.common.zzz;
import com.google.crypto.tink.internal.t_2;
import util.Bits;

import java.util.ArrayList;

// One creator for many parcelable types; the type index selects which one is read or allocated.
public final class SafeParcelCreator implements Parcelable.Creator {
    public final int type;

    public SafeParcelCreator(int type) {
        this.type = type;
    }

    @Override
    public Object[] newArray(int size) {
        switch (type) {
            case 0:
                return new zat[size];
            case 1:
                return new zav[size];
            case 2:
                return new zax[size];
            case 3:
                return new RootTelemetryConfiguration[size];
            case 4:
                return new zzak[size];
            case 5:
                return new BinderWrapper[size];
            case 6:
                return new zzk[size];
            case 7:
                return new ConnectionTelemetryConfiguration[size];
            case 8:
                return new GetServiceRequest[size];
            case 9:
                return new ApiFeatureRequest[size];
            case 10:
                return new ModuleAvailabilityResponse[size];
            case 11:
                return new ModuleInstallIntentResponse[size];
            case 12:
                return new ModuleInstallResponse[size];
            case 13:
                return new ModuleInstallStatusUpdate[size];
            case 14:
                return new zaa[size];
            case 15:
                return new StringToIntConverter[size];
            case 16:
                return new zac[size];
            case 17:
                return new zam[size];
            case 18:
                return new zan[size];
            case 19:
                return new zal[size];
            case 20:
                return new SafeParcelResponse[size];
            case 21:
                return new FavaDiagnosticsEntity[size];
            case 22:
                return new WakeLockEvent[size];
            case 23:
                return new ConnectionResult[size];
            case 24:
                return new Feature[size];
            case 25:
                return new zzo[size];
            case 26:
                return new zzq[size];
            case 27:
                return new zzs[size];
            case 28:
                return new zzz[size];
            default:
                return new zzab[size];
        }
    }

    public static void writeToParcel(GetServiceRequest getServiceRequest, Parcel parcel, int flags) {
        int start = Bits.beginObjectHeader(parcel, 20293);
        int field1 = getServiceRequest.X;
        Bits.writeHeader(parcel, 1, 4);
        parcel.writeInt(field1);
        int field2 = getServiceRequest.Y;
        Bits.writeHeader(parcel, 2, 4);
        parcel.writeInt(field2);
        int field3 = getServiceRequest.Z;
        Bits.writeHeader(parcel, 3, 4);
        parcel.writeInt(field3);
        Bits.writeString(parcel, 4, getServiceRequest.a0, false);
        Bits.writeIBinder(parcel, 5, getServiceRequest.b0);
        Bits.writeTypedArray(parcel, 6, getServiceRequest.c0, flags);
        Bits.writeBundle(parcel, 7, getServiceRequest.d0);
        Bits.writeParcelable(parcel, 8, getServiceRequest.e0, flags, false);
        Bits.writeTypedArray(parcel, 10, getServiceRequest.f0, flags);
        Bits.writeTypedArray(parcel, 11, getServiceRequest.g0, flags);
        boolean field12 = getServiceRequest.h0;
        Bits.writeHeader(parcel, 12, 4);
        parcel.writeInt(field12 ? 1 : 0);
        int field13 = getServiceRequest.i0;
        Bits.writeHeader(parcel, 13, 4);
        parcel.writeInt(field13);
        boolean field14 = getServiceRequest.j0;
        Bits.writeHeader(parcel, 14, 4);
        parcel.writeInt(field14 ? 1 : 0);
        Bits.writeString(parcel, 15, getServiceRequest.k0, false);
        Bits.finishObjectHeader(parcel, start);
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        int end;
        int intField;
        switch (type) {
            case 0: {
                end = t_2.M(parcel);
                GoogleSignInAccount googleSignInAccount = null;
                int field3 = 0;
                int field1 = 0;
                Account account = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        field1 = t_2.E(parcel, header);
                    } else if (fieldId != '\u0002') {
                        if (fieldId != '\u0003') {
                            if (fieldId != '\u0004') {
                                t_2.L(parcel, header);
                            } else {
                                googleSignInAccount = (GoogleSignInAccount) t_2.f(parcel, header, GoogleSignInAccount.CREATOR);
                            }
                        } else {
                            field3 = t_2.E(parcel, header);
                        }
                    } else {
                        account = (Account) t_2.f(parcel, header, Account.CREATOR);
                    }
                }
                t_2.o(parcel, end);
                return new zat(field1, account, field3, googleSignInAccount);
            }
            case 1: {
                end = t_2.M(parcel);
                int field1 = 0;
                ConnectionResult connectionResult = null;
                IBinder binder = null;
                boolean field4 = false;
                boolean field5 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        field1 = t_2.E(parcel, header);
                    } else if (fieldId == '\u0002') {
                        binder = t_2.D(parcel, header);
                    } else if (fieldId == '\u0003') {
                        connectionResult = (ConnectionResult) t_2.f(parcel, header, ConnectionResult.CREATOR);
                    } else if (fieldId == '\u0004') {
                        field4 = t_2.z(parcel, header);
                    } else if (fieldId != '\u0005') {
                        t_2.L(parcel, header);
                    } else {
                        field5 = t_2.z(parcel, header);
                    }
                }
                t_2.o(parcel, end);
                return new zav(field1, binder, connectionResult, field4, field5);
            }
            case 2: {
                end = t_2.M(parcel);
                int field1 = 0;
                int field2 = 0;
                int field3 = 0;
                Scope[] scopes = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        field1 = t_2.E(parcel, header);
                    } else if (fieldId == '\u0002') {
                        field2 = t_2.E(parcel, header);
                    } else if (fieldId == '\u0003') {
                        field3 = t_2.E(parcel, header);
                    } else if (fieldId != '\u0004') {
                        t_2.L(parcel, header);
                    } else {
                        scopes = (Scope[]) t_2.j(parcel, header, Scope.CREATOR);
                    }
                }
                t_2.o(parcel, end);
                return new zax(field1, field2, field3, scopes);
            }
            case 3: {
                end = t_2.M(parcel);
                int field1 = 0;
                boolean field2 = false;
                boolean field3 = false;
                int field4 = 0;
                int field5 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        field1 = t_2.E(parcel, header);
                    } else if (fieldId == '\u0002') {
                        field2 = t_2.z(parcel, header);
                    } else if (fieldId == '\u0003') {
                        field3 = t_2.z(parcel, header);
                    } else if (fieldId == '\u0004') {
                        field4 = t_2.E(parcel, header);
                    } else if (fieldId != '\u0005') {
                        t_2.L(parcel, header);
                    } else {
                        field5 = t_2.E(parcel, header);
                    }
                }
                t_2.o(parcel, end);
                return new RootTelemetryConfiguration(field1, field2, field3, field4, field5);
            }
            case 4: {
                end = t_2.M(parcel);
                intField = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != '\u0001') {
                        t_2.L(parcel, header);
                    } else {
                        intField = t_2.E(parcel, header);
                    }
                }
                t_2.o(parcel, end);
                return new zzak(intField);
            }
            case 5:
                return new BinderWrapper(parcel);
            case 6: {
                end = t_2.M(parcel);
                intField = 0;
                ConnectionTelemetryConfiguration connectionTelemetryConfiguration = null;
                Feature[] features = null;
                Bundle bundle = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        bundle = t_2.c(parcel, header);
                    } else if (fieldId == '\u0002') {
                        features = (Feature[]) t_2.j(parcel, header, Feature.CREATOR);
                    } else if (fieldId == '\u0003') {
                        intField = t_2.E(parcel, header);
                    } else if (fieldId != '\u0004') {
                        t_2.L(parcel, header);
                    } else {
                        connectionTelemetryConfiguration = (ConnectionTelemetryConfiguration) t_2.f(parcel, header, ConnectionTelemetryConfiguration.CREATOR);
                    }
                }
                t_2.o(parcel, end);
                zzk created = new zzk();
                created.X = bundle;
                created.Y = features;
                created.Z = intField;
                created.a0 = connectionTelemetryConfiguration;
                return created;
            }
            case 7: {
                end = t_2.M(parcel);
                RootTelemetryConfiguration rootTelemetryConfiguration = null;
                int[] field4 = null;
                int[] field6 = null;
                boolean field2 = false;
                boolean field3 = false;
                int field5 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            rootTelemetryConfiguration = (RootTelemetryConfiguration) t_2.f(parcel, header, RootTelemetryConfiguration.CREATOR);
                            break;
                        case 2:
                            field2 = t_2.z(parcel, header);
                            break;
                        case 3:
                            field3 = t_2.z(parcel, header);
                            break;
                        case 4:
                            field4 = t_2.e(parcel, header);
                            break;
                        case 5:
                            field5 = t_2.E(parcel, header);
                            break;
                        case 6:
                            field6 = t_2.e(parcel, header);
                            break;
                        default:
                            t_2.L(parcel, header);
                            break;
                    }
                }
                t_2.o(parcel, end);
                return new ConnectionTelemetryConfiguration(rootTelemetryConfiguration, field2, field3, field4, field5, field6);
            }
            case 8: {
                int requestEnd = t_2.M(parcel);
                String field4 = null;
                Bundle bundle = new Bundle();
                Feature[] field10 = GetServiceRequest.m0;
                Feature[] field11 = GetServiceRequest.m0;
                boolean field12 = false;
                boolean field14 = false;
                int field3 = 0;
                int field13 = 0;
                String field15 = null;
                Scope[] scopes = GetServiceRequest.l0;
                int field1 = 0;
                int field2 = 0;
                Account account = null;
                IBinder binder = null;
                while (parcel.dataPosition() < requestEnd) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            field1 = t_2.E(parcel, header);
                            break;
                        case 2:
                            field2 = t_2.E(parcel, header);
                            break;
                        case 3:
                            field3 = t_2.E(parcel, header);
                            break;
                        case 4:
                            field4 = t_2.g(parcel, header);
                            break;
                        case 5:
                            binder = t_2.D(parcel, header);
                            break;
                        case 6:
                            scopes = (Scope[]) t_2.j(parcel, header, Scope.CREATOR);
                            break;
                        case 7:
                            bundle = t_2.c(parcel, header);
                            break;
                        case 8:
                            account = (Account) t_2.f(parcel, header, Account.CREATOR);
                            break;
                        case 10:
                            field10 = (Feature[]) t_2.j(parcel, header, Feature.CREATOR);
                            break;
                        case 11:
                            field11 = (Feature[]) t_2.j(parcel, header, Feature.CREATOR);
                            break;
                        case 12:
                            field12 = t_2.z(parcel, header);
                            break;
                        case 13:
                            field13 = t_2.E(parcel, header);
                            break;
                        case 14:
                            field14 = t_2.z(parcel, header);
                            break;
                        case 15:
                            field15 = t_2.g(parcel, header);
                            break;
                        default:
                            t_2.L(parcel, header);
                            break;
                    }
                }
                t_2.o(parcel, requestEnd);
                return new GetServiceRequest(field1, field2, field3, field4, binder, scopes, bundle, account, field10, field11, field12, field13, field14, field15);
            }
            case 9: {
                end = t_2.M(parcel);
                ArrayList<Feature> features = null;
                String field3 = null;
                String field4 = null;
                boolean field2 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        features = t_2.k(parcel, header, Feature.CREATOR);
                    } else if (fieldId == '\u0002') {
                        field2 = t_2.z(parcel, header);
                    } else if (fieldId == '\u0003') {
                        field3 = t_2.g(parcel, header);
                    } else if (fieldId != '\u0004') {
                        t_2.L(parcel, header);
                    } else {
                        field4 = t_2.g(parcel, header);
                    }
                }
                t_2.o(parcel, end);
                return new ApiFeatureRequest(features, field2, field3, field4);
            }
            case 10: {
                end = t_2.M(parcel);
                intField = 0;
                boolean field1 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        field1 = t_2.z(parcel, header);
                    } else if (fieldId != '\u0002') {
                        t_2.L(parcel, header);
                    } else {
                        intField = t_2.E(parcel, header);
                    }
                }
                t_2.o(parcel, end);
                return new ModuleAvailabilityResponse(intField, field1);
            }
            case 11: {
                end = t_2.M(parcel);
                PendingIntent pendingIntent = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != '\u0001') {
                        t_2.L(parcel, header);
                    } else {
                        pendingIntent = (PendingIntent) t_2.f(parcel, header, PendingIntent.CREATOR);
                    }
                }
                t_2.o(parcel, end);
                return new ModuleInstallIntentResponse(pendingIntent);
            }
            case 12: {
                end = t_2.M(parcel);
                boolean field2 = false;
                intField = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        intField = t_2.E(parcel, header);
                    } else if (fieldId != '\u0002') {
                        t_2.L(parcel, header);
                    } else {
                        field2 = t_2.z(parcel, header);
                    }
                }
                t_2.o(parcel, end);
                return new ModuleInstallResponse(intField, field2);
            }
            case 13: {
                end = t_2.M(parcel);
                int field1 = 0;
                Long field4 = null;
                int field2 = 0;
                Long field3 = null;
                int field5 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        field1 = t_2.E(parcel, header);
                    } else if (fieldId == '\u0002') {
                        field2 = t_2.E(parcel, header);
                    } else if (fieldId == '\u0003') {
                        field3 = t_2.H(parcel, header);
                    } else if (fieldId == '\u0004') {
                        field4 = t_2.H(parcel, header);
                    } else if (fieldId != '\u0005') {
                        t_2.L(parcel, header);
                    } else {
                        field5 = t_2.E(parcel, header);
                    }
                }
                t_2.o(parcel, end);
                return new ModuleInstallStatusUpdate(field1, field2, field3, field4, field5);
            }
            case 14: {
                end = t_2.M(parcel);
                intField = 0;
                StringToIntConverter stringToIntConverter = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        intField = t_2.E(parcel, header);
                    } else if (fieldId != '\u0002') {
                        t_2.L(parcel, header);
                    } else {
                        stringToIntConverter = (StringToIntConverter) t_2.f(parcel, header, StringToIntConverter.CREATOR);
                    }
                }
                t_2.o(parcel, end);
                return new zaa(intField, stringToIntConverter);
            }
            case 15: {
                end = t_2.M(parcel);
                intField = 0;
                ArrayList<zac> entries = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        intField = t_2.E(parcel, header);
                    } else if (fieldId != '\u0002') {
                        t_2.L(parcel, header);
                    } else {
                        entries = t_2.k(parcel, header, zac.CREATOR);
                    }
                }
                t_2.o(parcel, end);
                return new StringToIntConverter(intField, entries);
            }
            case 16: {
                end = t_2.M(parcel);
                String field2 = null;
                intField = 0;
                int field3 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        intField = t_2.E(parcel, header);
                    } else if (fieldId == '\u0002') {
                        field2 = t_2.g(parcel, header);
                    } else if (fieldId != '\u0003') {
                        t_2.L(parcel, header);
                    } else {
                        field3 = t_2.E(parcel, header);
                    }
                }
                t_2.o(parcel, end);
                return new zac(field2, intField, field3);
            }
            case 17: {
                end = t_2.M(parcel);
                intField = 0;
                FastJsonResponse$Field field = null;
                String field2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        intField = t_2.E(parcel, header);
                    } else if (fieldId == '\u0002') {
                        field2 = t_2.g(parcel, header);
                    } else if (fieldId != '\u0003') {
                        t_2.L(parcel, header);
                    } else {
                        field = (FastJsonResponse$Field) t_2.f(parcel, header, FastJsonResponse$Field.CREATOR);
                    }
                }
                t_2.o(parcel, end);
                return new zam(intField, field2, field);
            }
            case 18: {
                end = t_2.M(parcel);
                String field3 = null;
                ArrayList<zal> entries = null;
                intField = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        intField = t_2.E(parcel, header);
                    } else if (fieldId == '\u0002') {
                        entries = t_2.k(parcel, header, zal.CREATOR);
                    } else if (fieldId != '\u0003') {
                        t_2.L(parcel, header);
                    } else {
                        field3 = t_2.g(parcel, header);
                    }
                }
                t_2.o(parcel, end);
                return new zan(intField, field3, entries);
            }
            case 19: {
                end = t_2.M(parcel);
                intField = 0;
                String field2 = null;
                ArrayList<zam> entries = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        intField = t_2.E(parcel, header);
                    } else if (fieldId == '\u0002') {
                        field2 = t_2.g(parcel, header);
                    } else if (fieldId != '\u0003') {
                        t_2.L(parcel, header);
                    } else {
                        entries = t_2.k(parcel, header, zam.CREATOR);
                    }
                }
                t_2.o(parcel, end);
                return new zal(intField, field2, entries);
            }
            case 20: {
                end = t_2.M(parcel);
                Parcel data = null;
                zan mapping = null;
                intField = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        intField = t_2.E(parcel, header);
                    } else if (fieldId == '\u0002') {
                        // Copy the raw field bytes into a separate parcel and skip past them
                        int size = t_2.I(parcel, header);
                        header = parcel.dataPosition();
                        if (size == 0) {
                            data = null;
                        } else {
                            data = Parcel.obtain();
                            data.appendFrom(parcel, header, size);
                            parcel.setDataPosition(header + size);
                        }
                    } else if (fieldId != '\u0003') {
                        t_2.L(parcel, header);
                    } else {
                        mapping = (zan) t_2.f(parcel, header, zan.CREATOR);
                    }
                }
                t_2.o(parcel, end);
                return new SafeParcelResponse(intField, data, mapping);
            }
            case 21: {
                end = t_2.M(parcel);
                intField = 0;
                int field1 = 0;
                String field2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        field1 = t_2.E(parcel, header);
                    } else if (fieldId == '\u0002') {
                        field2 = t_2.g(parcel, header);
                    } else if (fieldId != '\u0003') {
                        t_2.L(parcel, header);
                    } else {
                        intField = t_2.E(parcel, header);
                    }
                }
                t_2.o(parcel, end);
                return new FavaDiagnosticsEntity(field2, field1, intField);
            }
            case 22: {
                end = t_2.M(parcel);
                int field1 = 0;
                int field5 = 0;
                int field14 = 0;
                int field11 = 0;
                long field16 = 0;
                ArrayList<String> field6 = null;
                String field4 = null;
                String field12 = null;
                String field10 = null;
                String field13 = null;
                String field17 = null;
                float field15 = 0.0f;
                boolean field18 = false;
                long field2 = 0;
                long field8 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            field1 = t_2.E(parcel, header);
                            break;
                        case 2:
                            field2 = t_2.G(parcel, header);
                            break;
                        case 3:
                        default:
                            t_2.L(parcel, header);
                            break;
                        case 4:
                            field4 = t_2.g(parcel, header);
                            break;
                        case 5:
                            field5 = t_2.E(parcel, header);
                            break;
                        case 6:
                            field6 = t_2.i(parcel, header);
                            break;
                        case 8:
                            field8 = t_2.G(parcel, header);
                            break;
                        case 10:
                            field10 = t_2.g(parcel, header);
                            break;
                        case 11:
                            field11 = t_2.E(parcel, header);
                            break;
                        case 12:
                            field12 = t_2.g(parcel, header);
                            break;
                        case 13:
                            field13 = t_2.g(parcel, header);
                            break;
                        case 14:
                            field14 = t_2.E(parcel, header);
                            break;
                        case 15:
                            field15 = t_2.C(parcel, header);
                            break;
                        case 16:
                            field16 = t_2.G(parcel, header);
                            break;
                        case 17:
                            field17 = t_2.g(parcel, header);
                            break;
                        case 18:
                            field18 = t_2.z(parcel, header);
                            break;
                    }
                }
                t_2.o(parcel, end);
                return new WakeLockEvent(field1, field2, field11, field4, field5, field6, field12, field8, field14, field10, field13, field15, field16, field17, field18);
            }
            case 23: {
                end = t_2.M(parcel);
                intField = 0;
                int field2 = 0;
                String field4 = null;
                PendingIntent pendingIntent = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        intField = t_2.E(parcel, header);
                    } else if (fieldId == '\u0002') {
                        field2 = t_2.E(parcel, header);
                    } else if (fieldId == '\u0003') {
                        pendingIntent = (PendingIntent) t_2.f(parcel, header, PendingIntent.CREATOR);
                    } else if (fieldId != '\u0004') {
                        t_2.L(parcel, header);
                    } else {
                        field4 = t_2.g(parcel, header);
                    }
                }
                t_2.o(parcel, end);
                return new ConnectionResult(intField, field2, pendingIntent, field4);
            }
            case 24: {
                end = t_2.M(parcel);
                String field1 = null;
                long field3 = -1;
                intField = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        field1 = t_2.g(parcel, header);
                    } else if (fieldId == '\u0002') {
                        intField = t_2.E(parcel, header);
                    } else if (fieldId != '\u0003') {
                        t_2.L(parcel, header);
                    } else {
                        field3 = t_2.G(parcel, header);
                    }
                }
                t_2.o(parcel, end);
                return new Feature(intField, field1, field3);
            }
            case 25: {
                end = t_2.M(parcel);
                boolean field2 = false;
                boolean field3 = false;
                String field1 = null;
                IBinder binder = null;
                boolean field5 = false;
                boolean field6 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            field1 = t_2.g(parcel, header);
                            break;
                        case 2:
                            field2 = t_2.z(parcel, header);
                            break;
                        case 3:
                            field3 = t_2.z(parcel, header);
                            break;
                        case 4:
                            binder = t_2.D(parcel, header);
                            break;
                        case 5:
                            field5 = t_2.z(parcel, header);
                            break;
                        case 6:
                            field6 = t_2.z(parcel, header);
                            break;
                        default:
                            t_2.L(parcel, header);
                            break;
                    }
                }
                t_2.o(parcel, end);
                return new zzo(field1, field2, field3, binder, field5, field6);
            }
            case 26: {
                end = t_2.M(parcel);
                int field4 = 0;
                int field3 = 0;
                String field2 = null;
                boolean field1 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        field1 = t_2.z(parcel, header);
                    } else if (fieldId == '\u0002') {
                        field2 = t_2.g(parcel, header);
                    } else if (fieldId == '\u0003') {
                        field3 = t_2.E(parcel, header);
                    } else if (fieldId != '\u0004') {
                        t_2.L(parcel, header);
                    } else {
                        field4 = t_2.E(parcel, header);
                    }
                }
                t_2.o(parcel, end);
                return new zzq(field2, field3, field4, field1);
            }
            case 27: {
                end = t_2.M(parcel);
                boolean field3 = false;
                boolean field4 = false;
                String field1 = null;
                IBinder binder = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == '\u0001') {
                        field1 = t_2.g(parcel, header);
                    } else if (fieldId == '\u0002') {
                        binder = t_2.D(parcel, header);
                    } else if (fieldId == '\u0003') {
                        field3 = t_2.z(parcel, header);
                    } else if (fieldId != '\u0004') {
                        t_2.L(parcel, header);
                    } else {
                        field4 = t_2.z(parcel, header);
                    }
                }
                t_2.o(parcel, end);
                return new zzs(field1, binder, field3, field4);
            }
            case 28: {
                end = t_2.M(parcel);
                boolean field1 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        t_2.L(parcel, header);
                    } else {
                        field1 = t_2.z(parcel, header);
                    }
                }
                t_2.o(parcel, end);
                return new zzz(field1);
            }
            default: {
                end = t_2.M(parcel);
                long field1 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        t_2.L(parcel, header);
                    } else {
                        field1 = t_2.G(parcel, header);
                    }
                }
                t_2.o(parcel, end);
                return new zzab(field1);
            }
        }
    }
}
