#version 150

// Camera motion blur: each pixel is reprojected into the previous frame through ReprojMat
// (previous view-projection times the inverse of the current one) using its depth; the
// screen-space difference is its velocity, sampled Taps times and scaled by BlurScale.

uniform sampler2D InSampler;
uniform sampler2D DepthSampler;
uniform sampler2D PrevSampler;

layout(std140) uniform MotionBlurConfig {
    mat4 ReprojMat;
    float ObjectBlur;
    float BlurScale;
    float Taps;
    float FrameBlend;
};

in vec2 texCoord;

out vec4 fragColor;

void main() {
    float depth = texture(DepthSampler, texCoord).r;
    vec4 clip = vec4(texCoord * 2.0 - 1.0, depth * 2.0 - 1.0, 1.0);
    vec4 prev = ReprojMat * clip;
    vec2 prevCoord = prev.xy / prev.w * 0.5 + 0.5;
    // Geometry close to the camera (the hand, nearby mobs) only smears when object blur is on.
    float weight = depth < 0.9 ? ObjectBlur : 1.0;
    vec2 velocity = (texCoord - prevCoord) * BlurScale * weight;

    int taps = max(int(Taps), 1);
    vec4 color = vec4(0.0);
    for (int i = 0; i < taps; i++) {
        float t = float(i) / float(max(taps - 1, 1)) - 0.5;
        color += texture(InSampler, clamp(texCoord + velocity * t, 0.0, 1.0));
    }
    color /= float(taps);

    fragColor = vec4(mix(color.rgb, texture(PrevSampler, texCoord).rgb, FrameBlend), 1.0);
}
