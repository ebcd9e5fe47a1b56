/*
 * Keeps one process-wide Cognito credentials provider, which the Kinesis clients read through
 * defaultAuthentication. prepareDefaultAuthentication builds it at most once, choosing between two
 * identity pool setups by the production flag, and does nothing while State reports AWS
 * unavailable; until that build happens, defaultAuthentication returns null.
 */
package com.calvotor.hlsdk.aws;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Regions;

public class Authentication
{
    /**
     * Null until prepareDefaultAuthentication has built a provider; nothing in this class resets
     * it.
     */
    private static CognitoCredentialsProvider mCurrentCognitoProvider;

    public static AWSCredentialsProvider defaultAuthentication()
    {
        return mCurrentCognitoProvider;
    }

    public static void prepareDefaultAuthentication(final boolean production, final Context context)
    {
        if (!State.awsAvailable())
        {
            return;
        }

        // A later call with a different production flag keeps the provider from the first call.
        if (mCurrentCognitoProvider != null)
        {
            return;
        }
        mCurrentCognitoProvider = new CognitoCredentialsProvider("", "", "", "", Regions.US_EAST_1);
        mCurrentCognitoProvider.clear();
        // Both branches use US_EAST_1; only the account, pool and role strings differ.
        mCurrentCognitoProvider = production ?
            new CognitoCredentialsProvider(

                "YOUR_AWS_ACCOUNT_ID",

                "us-east-1:YOUR_IDENTITY_POOL_ID",

                "arn:aws:iam::YOUR_AWS_ACCOUNT_ID:role/Cognito__hlsdk_identity_pool_Auth_DefaultRole",

                "arn:aws:iam::YOUR_AWS_ACCOUNT_ID:role/Cognito__hlsdk_identity_pool_Auth_DefaultRole",

                Regions.US_EAST_1) :
            new CognitoCredentialsProvider(

                "YOUR_ALT_AWS_ACCOUNT_ID",

                "us-east-1:YOUR_ALT_IDENTITY_POOL_ID",

                "arn:aws:iam::YOUR_ALT_AWS_ACCOUNT_ID:role/Cognito__hlsdk_identity_pool_Auth_DefaultRole",

                "arn:aws:iam::YOUR_ALT_AWS_ACCOUNT_ID:role/Cognito__hlsdk_identity_pool_Auth_DefaultRole",

                Regions.US_EAST_1);
    }
}
