/*
 * Builds a sphere mesh for OpenGL drawing. init computes positions, texture coordinates and
 * triangle indices into plain arrays, then copies each array into a direct, native-order buffer
 * that the getters hand out. Until init runs, the getters return null and getNumIndices returns 0.
 * Vertex (i, j) sits at index i * (slices + 1) + j in every array.
 */
package com.renrirex.livevr.MD360Player;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class Sphere {

    private FloatBuffer posBuffer = null;
    private FloatBuffer uvBuffer = null;
    private ShortBuffer idxBuffer = null;
    private int numIndices = 0;

    public FloatBuffer getPosBuffer() {
        return posBuffer;
    }

    public FloatBuffer getUVBuffer() {
        return uvBuffer;
    }

    public ShortBuffer getIdxBuffer() {
        return idxBuffer;
    }

    public int getNumIndices() {
        return numIndices;
    }

    /**
     * slices is the number of steps around the axis, and half of it is the number of latitude
     * bands. With slices = 4 there are 2 bands, 3 * 5 = 15 vertices and 2 * 4 * 6 = 48 indices.
     * Indices are cast to short, so the vertex count must stay at or below 32767. Always returns
     * true.
     */
    public boolean init(int slices, float radius) {
        int numVertices, numParallels;
        int i, j, k;
        float r = radius;
        // Integer division: slices = 5 gives 2 bands, so the last ring lies at 2 * 72 = 144
        // degrees from the top.
        numParallels = slices / 2;
        numVertices = (numParallels + 1) * (slices + 1);
        numIndices = numParallels * slices * 6;
        float angleStep = (2.0f * (float) Math.PI) / ((float) slices);

        float[] pos = new float[numVertices * 3];
        float[] uvs = new float[numVertices * 2];

        for (i = 0; i < numParallels + 1; i++) {
            // Column j = slices repeats the position of j = 0 but with u = 0 instead of 1, so the
            // texture seam gets its own vertices.
            for (j = 0; j < slices + 1; j++) {
                int vertex = (i * (slices + 1) + j) * 3;

                // i = 0 gives the top point (0, r, 0), and every vertex lies at distance r from
                // the origin.
                pos[vertex] = (float) Math.sin(angleStep * (float) i) * r *
                        (float) Math.sin(angleStep * (float) j);
                pos[vertex + 1] = (float) Math.cos(angleStep * (float) i) * r;
                pos[vertex + 2] = (float) Math.sin(angleStep * (float) i) * r *
                        (float) Math.cos(angleStep * (float) j);

                int texIndex = (i * (slices + 1) + j) * 2;
                uvs[texIndex] = 1 - ((float) j / (float) slices);
                uvs[texIndex + 1] = 1-((float) i / (float) numParallels);
            }
        }

        ByteBuffer bbVertices = ByteBuffer.allocateDirect((numVertices * 3) * 4);
        bbVertices.order(ByteOrder.nativeOrder());
        posBuffer = bbVertices.asFloatBuffer();
        posBuffer.put(pos);
        posBuffer.position(0);

        ByteBuffer bbuvs = ByteBuffer.allocateDirect(uvs.length * 4);
        bbuvs.order(ByteOrder.nativeOrder());
        uvBuffer = bbuvs.asFloatBuffer();
        uvBuffer.put(uvs);
        uvBuffer.position(0);


        short[] indices = new short[numParallels * slices * 6];
        k = 0;
        for (i = 0; i < numParallels; i++) {
            for (j = 0; j < slices; j++) {

                // Each cell between rings i and i + 1 and columns j and j + 1 becomes two
                // triangles that share the diagonal from (i, j) to (i + 1, j + 1).
                indices[k++] = (short)((i + 1) * (slices + 1) + (j + 1));
                indices[k++] = (short)((i + 1) * (slices + 1) + j);
                indices[k++] = (short)(i * (slices + 1) + j);

                indices[k++] = (short)(i * (slices + 1) + (j + 1));
                indices[k++] = (short)((i + 1) * (slices + 1) + (j + 1));
                indices[k++] = (short)(i * (slices + 1) + j);
            }
        }

        // Two bytes per short index, i.e. numIndices * 2 bytes.
        ByteBuffer indicesBuffer = ByteBuffer.allocateDirect(
                numParallels * 2 * slices * 6);
        indicesBuffer.order(ByteOrder.nativeOrder());
        idxBuffer = indicesBuffer.asShortBuffer();
        idxBuffer.put(indices);
        idxBuffer.position(0);

        return true;
    }

}
